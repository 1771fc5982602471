package com.garlalio.internal;

/**
 * The segment modes of a QR bit stream. The decoder switches on the ordinal, so the order must
 * stay as it is.
 */
public enum QrMode {
    TERMINATOR(0, 0, 0),
    NUMERIC(10, 12, 14),
    ALPHANUMERIC(9, 11, 13),
    STRUCTURED_APPEND(0, 0, 0),
    BYTE(8, 16, 16),
    ECI(0, 0, 0),
    KANJI(8, 10, 12),
    FNC1_FIRST_POSITION(0, 0, 0),
    FNC1_SECOND_POSITION(0, 0, 0),
    HANZI(8, 10, 12);

    /** Width of the character count for versions 1-9, 10-26 and 27-40. */
    public final int[] characterCountBits;

    QrMode(int small, int medium, int large) {
        characterCountBits = new int[]{small, medium, large};
    }
}
