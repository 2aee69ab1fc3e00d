/*
 * Per-slot callbacks: format a value, accept a record with flags, and report an index.
 */
package unnamed;

public interface RecordSink {
    String formatValue(int slot, long value);

    void onRecord(int slot, RecordEntry record, int flags);

    int indexOf(int slot);
}
