package unnamed;

import java.util.Random;

/**
 * Integer math helpers. Fixed-point values are 16.16 (65536 = 1.0).
 */
public final class MathUtil {
    private static final Random random = new Random();

    /** @return A value in [0, n), or 0 when n is not positive. */
    public static final int random(int n) {
        return n > 0 ? (random.nextInt() >>> 1) % n : 0;
    }

    public static final int min(int a, int b) {
        return a < b ? a : b;
    }

    public static final int max(int a, int b) {
        return a > b ? a : b;
    }

    public static final int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    /** @return a / b in fixed point. */
    public static final int toFixed(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    public static final int fixed(int value) {
        return value << 16;
    }

    public static final int toInt(int fixed) {
        return fixed >> 16;
    }

    /** @return a moved toward b by percent (0 gives a, 100 gives b). */
    public static final int blend(int a, int b, int percent) {
        return a + (b - a) * percent / 100;
    }

    /** @return fixed squared, so values between 0 and 1.0 shrink. */
    public static final int scaleDown(int fixed) {
        return (int) (((long) fixed * fixed) >> 16);
    }

    /** Integer square root. */
    public static final int sqrt(int value) {
        int root = 0;
        for (int bit = 1 << 30; bit > 0; bit >>= 2) {
            if (value >= root + bit) {
                value -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
        }
        return root;
    }

    /** @return The 8 bytes of value, most significant first. */
    public static final byte[] toBytes(long value) {
        final byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; --i, value >>= 8) {
            bytes[i] = (byte) value;
        }
        return bytes;
    }

    /** @return The big-endian ints in the length bytes starting at offset. */
    public static final int[] readInts(byte[] data, int offset, int length) {
        final int[] values = new int[length >> 2];
        for (int i = 0; i < values.length; ++i, offset += 4) {
            values[i] = (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF;
        }
        return values;
    }

    /** @return The fixed value in decimal with one decimal place. */
    public static final String formatFixed(int fixed) {
        return format(fixed, 1);
    }

    /** @return The fixed value in decimal with digits digits in all (at least the whole part). */
    public static final String formatPrecision(int fixed, int digits) {
        return format(fixed, digits - String.valueOf(fixed >> 16).length());
    }

    private static final String format(int fixed, int decimals) {
        final StringBuffer buffer = new StringBuffer().append(fixed >> 16);
        int fraction = fixed & 0xFFFF;
        if (decimals > 0) {
            buffer.append('.');
        }
        for (; decimals > 0; --decimals) {
            fraction *= 10;
            buffer.append(fraction >> 16);
            fraction &= 0xFFFF;
        }
        return buffer.toString();
    }
}
