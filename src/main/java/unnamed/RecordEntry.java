/*
 * Holds one stored result (score, label, index, status and a last-seen time) and saves itself
 * through write and read, which use the same field order. read rethrows any stream failure
 * unchecked. copyFrom copies every field except lastSeen.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RecordEntry implements Storable {
    private long score;
    private int index;
    private String label;
    private int status;
    private long lastSeen;

    /**
     * The score defaults to 0. Index and status use -1, and lastSeen uses Long.MIN_VALUE.
     */
    public RecordEntry() {
        this.index = -1;
        this.label = "";
        this.status = -1;
        this.lastSeen = Long.MIN_VALUE;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final long getScore() {
        return this.score;
    }

    public final void setScore(long score) {
        this.score = score;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final long getLastSeen() {
        return this.lastSeen;
    }

    public final void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    /**
     * The layout is long, UTF string, int, int, long, and read must keep this order;
     * DataOutputStream.writeUTF throws on a null label or on one over 65535 encoded bytes.
     */
    public final void write(DataOutputStream stream) throws IOException {
        stream.writeLong(getScore());
        stream.writeUTF(getLabel());
        stream.writeInt(getIndex());
        stream.writeInt(getStatus());
        stream.writeLong(getLastSeen());
    }

    /**
     * A truncated stream throws EOFException through sneakyThrow; fields read before the failure
     * keep their new values.
     */
    public final void read(DataInputStream stream) {
        try {
            this.setScore(stream.readLong());
            this.setLabel(stream.readUTF());
            this.setIndex(stream.readInt());
            this.setStatus(stream.readInt());
            this.setLastSeen(stream.readLong());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void copyFrom(RecordEntry other) {
        this.setLabel(other.getLabel());
        this.setIndex(other.getIndex());
        this.setScore(other.getScore());
        this.setStatus(other.getStatus());
    }

    /**
     * Type erasure makes the cast unchecked, so the original throwable is rethrown unwrapped; the
     * return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
