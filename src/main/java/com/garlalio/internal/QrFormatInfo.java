package com.garlalio.internal;

/**
 * The 15-bit format information: error-correction level (1-4 for L, M, Q, H) and data mask.
 */
public final class QrFormatInfo {
    private static final int MASK = 0x5412;
    public final int errorCorrectionLevel;
    public final int dataMask;

    QrFormatInfo(int data) {
        // The level bits are 01, 00, 11, 10 for L, M, Q, H.
        errorCorrectionLevel = new int[]{2, 1, 4, 3}[(data >> 3) & 3];
        dataMask = data & 7;
    }

    /**
     * Picks the code word nearest to either read copy, allowing up to 3 wrong bits. Some symbols
     * leave the format bits unmasked, so those are tried too.
     */
    static QrFormatInfo decode(int copy1, int copy2) {
        int best = -1;
        int bestDistance = 4;
        for (int data = 0; data < 32; data++) {
            int code = QrTables.bchCode(data, 0x537) ^ MASK;
            for (int read : new int[]{copy1, copy2, copy1 ^ MASK, copy2 ^ MASK}) {
                int distance = Integer.bitCount(read ^ code);
                if (distance < bestDistance) {
                    best = data;
                    bestDistance = distance;
                }
            }
        }
        return best < 0 ? null : new QrFormatInfo(best);
    }
}
