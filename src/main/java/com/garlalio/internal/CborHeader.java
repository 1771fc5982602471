package com.garlalio.internal;

/**
 * First byte of a CBOR item: the major type in the top three bits (kept in place, so 0x80 reads
 * as -128) and the additional info in the low five.
 */
public final class CborHeader {
    public final byte majorType;
    public final byte additionalInfo;

    public CborHeader(int initialByte) {
        this.majorType = (byte) (initialByte & 0xE0);
        this.additionalInfo = (byte) (initialByte & 0x1F);
    }
}
