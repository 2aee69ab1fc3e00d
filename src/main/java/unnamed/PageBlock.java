/*
 * Holds one group of pages saved as a single record of the "no" record store, at a record id the
 * caller supplies. The record is a byte count followed by each page's own encoding, and read
 * replaces `pages` only after every page has parsed. load and save swallow all errors, so a
 * missing record leaves the pages empty.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Bloco de páginas de stubs em cache.
 */
final class PageBlock
implements Storable {
    /** Páginas associadas ao bloco */
    private RankingEntry[] pages;

    public PageBlock() {
        this.pages = new RankingEntry[0];
    }

    public final void write(final DataOutputStream o) throws IOException {
        // The count is written as one byte; importRecords caps merged blocks at 20 pages.
        o.writeByte(pages.length);
        for (byte i = 0; i < pages.length; ++i) {
            pages[i].write(o);
        }
    }
    
    public final void read(final DataInputStream i) {
        try {
            final byte qtPages = i.readByte();
            RankingEntry[] pages = new RankingEntry[qtPages];
            for (byte j = 0; j < pages.length; ++j) {
                pages[j] = new RankingEntry();
                pages[j].read(i);
            }
            // Assigned only after the whole read succeeds, so a partial record keeps the previous
            // pages.
            this.pages = pages;
        } catch (Throwable t) {
            // Lets a checked IOException escape read without declaring it; load's catch then drops
            // it.
            throw rethrow(t);
        }
    }
    public final void load(final int idx) {
        try {
            DateUtil.loadRecord("no", idx, this);
        } catch (Exception e) {
        }
    }
    public final void save(final int idx) {
        try {
            DateUtil.saveRecord("no", idx, this);
        } catch (Exception e) {
        }
    }

    /**
     * @return the pages
     */
    public RankingEntry[] getPages() {
        return pages;
    }

    /**
     * @param pages the pages to set
     */
    public RankingEntry[] setPages(RankingEntry[] pages) {
        // Returns the array that was just stored.
        return this.pages = pages;
    }

    /** Relança a exceção sem que ela precise ser declarada. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
