/*
 * Keeps the news cache. An index record at 2 + GameApp.getSlot() holds the update time, an
 * optional pending page with its key and flag, and ScoreRecord entries that map a score key to the
 * record id of a PageBlock. getAllPages joins the blocks of flagged entries, and storePages writes
 * groups back through the same key lookup. importRecords merges a tagged server stream into the
 * blocks and the index, and writeEnvelope writes the request header from the same static fields.
 * The timestamp and pending-page fields are static, so every instance and FeedScreen share them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Cache das páginas de notícias.
 */
public final class PageCache
implements Storable {
    /** Registros de scores em cache */
    private ScoreRecord[] entries;
    /** Última vez em que as páginas foram atualizadas */
    private static long timestamp;
    /** Indicador recebido junto com o stub */
    private static boolean hasPending;
    /** Chave do último stub recebido */
    private static String feedUrl;
    /** Stub de atualização */
    private static RankingEntry feedPage;

    public PageCache() {
        entries = new ScoreRecord[0];
    }
    
    /**
     * If the index can't be read, the timestamp is reset and an empty index is written; `entries`
     * stays empty.
     */
    public final void load() {
        try {
            // Carrega os registros salvos
            DateUtil.loadRecord("no", 2 + GameApp.getSlot(), this);
        } catch (Exception e) {
            timestamp = 0;
            try {
                save();
            } catch (Exception er) {
            }
        }
    }
    public final static RankingEntry getFeedPage() {
        return feedPage;
    }
    public final static long getTimestamp() {
        return timestamp;
    }
    /**
     * Only entries with isNew() true contribute, one block at a time, so pages from the same block
     * end up next to each other in the result.
     */
    public final RankingEntry[] getAllPages() {
        Vector v = new Vector();
        for (short i = 0; i < entries.length; ++i) {
            if (!entries[i].isNew()) {
                continue;
            }
            PageBlock pb = new PageBlock();
            pb.load(entries[i].getRank());
            for (byte j = 0; j < pb.getPages().length; ++j) {
                v.addElement(pb.getPages()[j]);
            }
        }
        RankingEntry[] pages = new RankingEntry[v.size()];
        v.copyInto(pages);
        return pages;
    }
    public RankingEntry[] getPagesFor(final int score) {
        final int rank = getEntryValue(score);
        // Only positive record ids are loaded; getEntryValue returns -1 for an unknown key.
        if (rank > 0) {
            PageBlock pb = new PageBlock();
            pb.load(rank);
            return pb.getPages();
        }
        return new RankingEntry[0];
    }
    public final void save() {
        DateUtil.saveRecord("no", 2 + GameApp.getSlot(), this);
    }
    /**
     * Linear search that returns the record id of the first entry with this score, or -1.
     */
    public final int getEntryValue(final int score) {
        for (short i = 0; i < entries.length; ++i) {
            if (entries[i].getScore() == score) {
                return entries[i].getRank();
            }
        }
        return -1;
    }
    public final void write(final DataOutputStream o) throws IOException {
        // Layout: version string, timestamp, a flag followed by the pending fields when a key is
        // set, then a short count and the entries; read expects the same order.
        o.writeUTF("0.0.3");
        o.writeLong(timestamp);
        o.writeBoolean(feedUrl != null);
        if (feedUrl != null) {
            o.writeBoolean(hasPending);
            o.writeUTF(feedUrl);
            feedPage.write(o);
        }
        o.writeShort(entries.length);
        for (short i = 0; i < entries.length; ++i) {
            entries[i].write(o);
        }
    }
    
    public final void read(final DataInputStream i) {
        try {
            String version = i.readUTF();
            if (version.compareTo("0.0.3") < 0) {
            }
            timestamp = i.readLong();
            if (i.readBoolean()) {
                hasPending = i.readBoolean();
                feedUrl = i.readUTF();
                feedPage = new RankingEntry();
                feedPage.read(i);
                // A stored key that sorts lexicographically below DateUtil.getMinimumStubKey()
                // clears the key and the flag, but feedPage stays loaded.
                if (feedUrl.compareTo( DateUtil.getMinimumStubKey()) < 0) {
                    feedUrl = null;
                    hasPending = false;
                }
            }
            int tam = i.readShort();
            // Entries are built in a local array and assigned only after all of them have parsed.
            ScoreRecord[] records = new ScoreRecord[tam];
            for (short j = 0; j < records.length; ++j) {
                records[j] = new ScoreRecord();
                records[j].read(i);
            }
            entries = records;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
    /**
     * Reads tag bytes until tag 11 and then saves the index once. Tag 8 merges pages into blocks,
     * tag 12 replaces the pending page, and tag 15 adds new keys; other tags read nothing further.
     * Running out of input throws before the save.
     */
    public final static void importRecords(final DataInputStream i) throws IOException {
        boolean run = true;
        PageCache pc = new PageCache();
        pc.load();
                
        do {
            switch (i.readByte()) {
                case 8: {
                    // Page count for this tag; a count of 0 or less adds nothing and leaves the
                    // timestamp unchanged.
                    final byte qtPages = i.readByte();

                    if (qtPages > 0) {
                        Hashtable pages = new Hashtable();

                        for (byte j = 0; j < qtPages; ++j) {
                            RankingEntry entry = new RankingEntry();
                            entry.readTagged(i);
                            // Pages are grouped by their getChannel() value, which is later matched
                            // against record scores.
                            Integer key = new Integer(entry.getChannel());
                            Vector list = (Vector) pages.get(key);
                            if (list == null) {
                                list = new Vector();
                                pages.put(key, list);
                            }
                            list.addElement(entry);
                        }

                        // Set once per tag-8 group that has pages; it is written out by the final
                        // pc.save().
                        timestamp = System.currentTimeMillis();

                        for (Enumeration keys = pages.keys(); keys.hasMoreElements();) {
                            Integer key = (Integer) keys.nextElement();
                            Vector page = (Vector) pages.get(key);
                            RankingEntry[] entries = new RankingEntry[page.size()];
                            page.copyInto(entries);

                            // Uses pc, so keys added by an earlier tag 15 in the same stream are
                            // already found here.
                            final int rank = pc.getEntryValue(key);

                            PageBlock block = new PageBlock();
                            block.load(rank);
                            // New pages go first and stored pages fill the rest, up to 20. For
                            // example, 15 new and 10 stored give 20: all 15 new pages and the
                            // first 5 old ones; 25 new give their first 20.
                            RankingEntry[] merged = new RankingEntry[Math.min(entries.length + block.getPages().length, 20)];
                            final int fresh = Math.min(entries.length, merged.length);
                            System.arraycopy(entries, 0, merged, 0, fresh);
                            System.arraycopy(block.getPages(), 0, merged, fresh, merged.length - fresh);
                            block.setPages(merged);
                            block.save(rank);
                        }
                    }

                } break;

                case 12: {
                    // Overwrites the static pending fields; they reach storage through write()
                    // during pc.save().
                    hasPending = i.readBoolean();
                    feedUrl = i.readUTF();
                    feedPage = new RankingEntry();
                    feedPage.readTagged(i);
                } break;

                case 15: {
                    Vector scores = new Vector();
                    for (short j = 0, qtEntries = i.readShort(); j < qtEntries; ++j) {
                        ScoreRecord record = new ScoreRecord();
                        record.readTagged(i);
                        // A key that already has an entry is skipped, so repeated imports don't
                        // duplicate entries.
                        if (pc.getEntryValue(record.getScore()) < 0) {
                            scores.addElement(record);
                        }
                    }
                    if (scores.size() > 0) {
                        final int baseSize = pc.entries.length; 
                        ScoreRecord[] merged = new ScoreRecord[baseSize + scores.size()];
                        System.arraycopy(pc.entries, 0, merged, 0, baseSize);
                        int k = baseSize;
                        for (Enumeration e = scores.elements(); e.hasMoreElements(); ++k) {
                            ScoreRecord r = (ScoreRecord) e.nextElement();
                            // Each new key gets a new empty record as its block id, or -1 if the
                            // record can't be created.
                            r.setRank(createRecord());
                            merged[k] = r;
                        }
                        pc.entries = merged;
                    }
                } break;

                case 11:
                    run = false;
                    break;
            }

        } while (run);

        pc.save();
    }
    
    /**
     * Opens the existing store without creating it, adds an empty record and returns its id; the
     * store is closed in every case.
     */
    private final static int createRecord() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("no", false);
            return rs.addRecord(new byte[0], 0, 0);
        } catch (Exception ce) {
            return -1;
        } finally {
                try {
                    if (rs != null) {
                        rs.closeRecordStore();
                    }
                } catch (Exception e) {
                }
        }
    }

    /**
     * Escreve os dados de envio do jogador no stream de envio.
     */
    public final static void writeEnvelope(final DataOutputStream o) throws IOException {
        // Tagged like the import stream: a header, the version, tag 0 with the timestamp, tag 1
        // with the key only when one is set, and 11 as the end marker.
        o.writeByte(-120);
        o.writeByte(2);
        o.writeUTF("0.0.3");
        o.writeByte(0);
        o.writeLong(timestamp);
        if (feedUrl != null) {
            o.writeByte(1);
            o.writeUTF(feedUrl);
        }
        o.writeByte(11);
    }

    /**
     * Each run of pages with the same getChannel() (as getAllPages() joins them) is written back to
     * the block found through that key. Unknown keys are skipped, and save failures are ignored.
     */
    public final static void storePages(final RankingEntry[] pages) {
        PageCache cache = new PageCache();
        cache.load();
        // Splits the array into runs of equal getChannel(); for channels [5, 5, 7] the runs are
        // [0, 2) and [2, 3).
        for (int start = 0, end; start < pages.length; start = end) {
            for (end = start + 1; end < pages.length && pages[end].getChannel() == pages[start].getChannel(); ++end) {
            }
            final int rank = cache.getEntryValue(pages[start].getChannel());
            // Skips runs whose key has no entry, which getEntryValue reports as -1.
            if (rank > 0) {
                PageBlock block = new PageBlock();
                RankingEntry[] group = new RankingEntry[end - start];
                System.arraycopy(pages, start, group, 0, group.length);
                block.setPages(group);
                try {
                    block.save(rank);
                } catch (Exception e) {
                }
            }
        }
    }

    /** Relança a exceção sem que ela precise ser declarada. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
