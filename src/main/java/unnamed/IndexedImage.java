/*
 * Keeps an encoded image's bytes and makes Image objects from them after recoloring the three-byte
 * RGB entries in one chunk. read loads the bytes and takes the chunk's data length from four bytes
 * at lengthOffset. withColorSwaps and withTint each edit the entries that start at pixelOffset and
 * rewrite the four CRC-32 bytes after them. They then decode the array with Image.createImage and
 * put the saved entries back, so each call starts from the loaded colors. The CRC table is built
 * on first use and reused by later calls.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

public final class IndexedImage
        implements Storable {

    private byte[] data;
    private int dataLength;
    private int pixelCount;
    /**
     * The four length bytes sit here and are followed by the four chunk type bytes, so the data
     * starts eight bytes later at pixelOffset.
     */
    private final byte lengthOffset = 33;
    private final byte pixelOffset = 41;
    /**
     * 256 entries, created lazily by initCrcTable.
     */
    private long[] crcTable;

    public IndexedImage(String path) {
        DateUtil.load(path, this);
    }

    private final void initCrcTable() {
        crcTable = new long[256];
        long c;
        int n, k;
        // Each entry is the byte n run through eight shift steps, with 0xedb88320 XORed in
        // whenever the low bit is set.
        for (n = 0; n < crcTable.length; n++) {
            c = n;
            for (k = 0; k < 8; k++) {
                if ((c & 1) == 1) {
                    c = 0xedb88320L ^ (c >> 1);
                } else {
                    c = c >> 1;
                }
            }
            crcTable[n] = c;
        }
    }

    public final Image withColorSwaps(ColorSwap[] swaps) {
        if (crcTable == null) {
            initCrcTable();
        }
        byte[] saved = new byte[dataLength];
        System.arraycopy(data, pixelOffset, saved, 0, saved.length);
        int i;
        int pos;
        // Each swap changes only the first entry that matches its old color. Swaps apply in order,
        // so a later swap can match an entry that an earlier one produced.
        for (i = 0; i < swaps.length; i++) {
            if ((pos = findPixelOffset(swaps[i])) != -1) {
                data[pos] = swaps[i].newRed;
                data[pos + 1] = swaps[i].newGreen;
                data[pos + 2] = swaps[i].newBlue;
            }
        }

        // Recompute the chunk CRC over type and data
        byte[] crcBytes = MathUtil.toBytes(crc32(data, pixelOffset - 4, dataLength + 4));

        for (i = 0; i < 4; i++) {
            // Bytes 4 to 7 of the MathUtil.toBytes result go into the four bytes right after the
            // data.
            data[pixelOffset + dataLength + i] = crcBytes[4 + i];
        }

        Image image = Image.createImage(data, 0, data.length);
        // The saved entries go back so that the next call recolors the loaded colors again.
        System.arraycopy(saved, 0, data, pixelOffset, saved.length);

        return image;
    }

    public final Image withTint(int color, int tint) {
        if (crcTable == null) {
            initCrcTable();
        }
        byte[] saved = new byte[dataLength];
        System.arraycopy(data, pixelOffset, saved, 0, saved.length);
        int i;
        int p;
        int r;
        int g;
        int b;
        int c0r = (color & 0xff0000) >> 16;
        int c0g = (color & 0x00ff00) >> 8;
        int c0b = (color & 0x0000ff);

        int c1r = (tint & 0xff0000) >> 16;
        int c1g = (tint & 0x00ff00) >> 8;
        int c1b = (tint & 0x0000ff);

        int ratio;
        for (i = 0, p = pixelOffset; i < pixelCount; i++, p += 3) {
            r = 0xff & (int) data[p];
            g = 0xff & (int) data[p + 1];
            b = 0xff & (int) data[p + 2];
            // The weights 30, 59 and 11 sum to 100, so after the shift by 8, ratio runs from 0 for
            // black to 99 for white (25500 >> 8). It is passed to MathUtil.blend with the tint
            // channel first and the color channel second.
            ratio = ((b * 11) + (r * 30) + (g * 59)) >> 8;
            data[p] = (byte) MathUtil.blend(c1r, c0r, ratio);
            data[p + 1] = (byte) MathUtil.blend(c1g, c0g, ratio);
            data[p + 2] = (byte) MathUtil.blend(c1b, c0b, ratio);
        }

        byte[] crcBytes = MathUtil.toBytes(crc32(data, pixelOffset - 4, dataLength + 4));

        for (i = 0; i < 4; i++) {
            data[pixelOffset + dataLength + i] = crcBytes[4 + i];
        }

        Image image = Image.createImage(data, 0, data.length);

        System.arraycopy(saved, 0, data, pixelOffset, saved.length);
        return image;
    }

    private final int findPixelOffset(ColorSwap swap) {
        int i;
        int pos;
        for (i = 0; i < pixelCount; i++) {
            pos = pixelOffset + (i * 3);
            // Bytes compare as signed values, which matches because ColorSwap stores its channels
            // as bytes too.
            if (data[pos] == swap.red && data[pos + 1] == swap.green && data[pos + 2] == swap.blue) {
                return pos;
            }
        }
        return -1;
    }

    public final void write(DataOutputStream stream) {
    }

    public final void read(DataInputStream stream) {
        StreamLoader loader = new StreamLoader();

        loader.read(stream);

        data = loader.getData();
        // Read from four bytes at lengthOffset; at three bytes per entry, this gives pixelCount.
        dataLength = MathUtil.readInts(data, lengthOffset, 4)[0];
        pixelCount = dataLength / 3;
    }

    // Standard CRC-32 over the given range
    private final long crc32(byte[] bs, int offset, int length) {
        long crc = 0xffffffffL;
        for (int i = 0; i < length; i++) {
            // Masking with 0xff undoes the byte's sign extension before the table lookup.
            crc = crcTable[((int) ((crc ^ bs[offset + i]) & 0xffl))] ^ (crc >> 8);
        }
        crc = crc ^ 0xffffffffL;
        return crc;
    }
}
