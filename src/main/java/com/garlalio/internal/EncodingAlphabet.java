package com.garlalio.internal;

/**
 * Alphabet of a base-2^n encoding: chars.length must be a power of two.
 */
public final class EncodingAlphabet {
    public final String name;
    public final char[] chars;
    public final int mask;
    public final int bitsPerChar;
    public final int bytesPerChunk;

    public EncodingAlphabet(String name, char[] chars) {
        this.name = name;
        this.chars = chars;
        if (chars.length < 2 || Integer.bitCount(chars.length) != 1) {
            throw new IllegalArgumentException("Illegal alphabet length " + chars.length);
        }
        int bits = Integer.numberOfTrailingZeros(chars.length);
        this.bitsPerChar = bits;
        this.mask = chars.length - 1;
        // A chunk is the smallest run of whole bytes that splits into whole characters: 3 bytes
        // for 6-bit characters, 1 byte for 4-bit ones.
        int gcd = Integer.lowestOneBit(bits);
        this.bytesPerChunk = bits / Math.min(8, gcd);
    }
}
