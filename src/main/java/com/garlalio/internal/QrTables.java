package com.garlalio.internal;

/** Data-mask patterns and BCH codes of the QR format and version information. */
public final class QrTables {
    private QrTables() {
    }

    /** The ids of the first count data-mask patterns, indexed by the format's mask bits. */
    public static int[] maskValues(int count) {
        int[] masks = new int[count];
        for (int i = 0; i < count; i++) {
            masks[i] = i;
        }
        return masks;
    }

    /** Whether the mask inverts the module at row i, column j. */
    public static boolean isMasked(int mask, int i, int j) {
        switch (mask) {
            case 0: return ((i + j) & 1) == 0;
            case 1: return (i & 1) == 0;
            case 2: return j % 3 == 0;
            case 3: return (i + j) % 3 == 0;
            case 4: return (((i / 2) + (j / 3)) & 1) == 0;
            case 5: return (i * j) % 6 == 0;
            case 6: return (i * j) % 6 < 3;
            case 7: return ((i + j + (i * j) % 3) & 1) == 0;
            default: throw new IllegalArgumentException("mask " + mask);
        }
    }

    /** Index of a level (1-4 for L, M, Q, H) in QrVersion.ecBlocks. */
    public static int ecLevelIndex(int level) {
        return level - 1;
    }

    /** The data bits followed by their BCH remainder under the generator polynomial. */
    static int bchCode(int data, int generator) {
        int degree = 31 - Integer.numberOfLeadingZeros(generator);
        int remainder = data << degree;
        for (int bit = 31 - Integer.numberOfLeadingZeros(remainder); bit >= degree; bit--) {
            if ((remainder & (1 << bit)) != 0) {
                remainder ^= generator << (bit - degree);
            }
        }
        return (data << degree) | remainder;
    }
}
