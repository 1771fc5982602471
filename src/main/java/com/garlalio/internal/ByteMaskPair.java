package com.garlalio.internal;

// Splits a value into its top three bits and its low five bits.
public final class ByteMaskPair {
    public final byte highBits;
    public final byte lowBits;

    public ByteMaskPair(int value) {
        // The bits stay in place and are not shifted: 0xA7 gives highBits 0xA0 (-96 as a byte) and
        // lowBits 0x07.
        this.highBits = (byte) (value & 0xE0);
        this.lowBits = (byte) (value & 0x1F);
    }
}
