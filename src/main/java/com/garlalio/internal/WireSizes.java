package com.garlalio.internal;

/**
 * Encoded sizes of wire-format values. A varint takes one byte per started group of 7 bits.
 */
public final class WireSizes {
    private WireSizes() {
    }

    public static int tagSize(int fieldNumber) {
        return uint32Size(fieldNumber << 3);
    }

    public static int uint32Size(int value) {
        return (352 - Integer.numberOfLeadingZeros(value) * 9) >>> 6;
    }

    public static int varint64Size(long value) {
        return (640 - Long.numberOfLeadingZeros(value) * 9) >>> 6;
    }

    /** Negative values are sign-extended to 64 bits, so they take 10 bytes. */
    public static int int32Size(int value) {
        return value >= 0 ? uint32Size(value) : 10;
    }

    public static int stringSize(String value) {
        int length = Utf8Utils.utf8Length(value);
        return uint32Size(length) + length;
    }
}
