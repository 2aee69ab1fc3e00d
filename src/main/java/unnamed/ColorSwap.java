/*
 * Pairs an RGB color to find with the RGB color to put in its place, each channel kept as a signed
 * byte.
 */
package unnamed;

public final class ColorSwap {

    public byte red;
    public byte green;
    public byte blue;
    public byte newRed;
    public byte newGreen;
    public byte newBlue;

    public ColorSwap(int r, int g, int b, int nr, int ng, int nb) {
        this.red = (byte) r;
        this.green = (byte) g;
        this.blue = (byte) b;
        this.newRed = (byte) nr;
        this.newGreen = (byte) ng;
        this.newBlue = (byte) nb;
    }

    /**
     * Splits packed 0xRRGGBB ints, so 0x12AB34 gives 0x12, 0xAB and 0x34; channels above 127
     * become negative bytes.
     */
    public ColorSwap(int c, int nc) {
        this((c & 0xff0000) >> 16, (c & 0x00ff00) >> 8, (c & 0x0000ff),
                (nc & 0xff0000) >> 16, (nc & 0x00ff00) >> 8, (nc & 0x0000ff));
    }
}
