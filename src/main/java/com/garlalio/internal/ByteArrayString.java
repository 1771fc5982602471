package com.garlalio.internal;

/**
 * Bytes held in an array; subclasses choose the window of the array they cover.
 */
public abstract class ByteArrayString {
    public final byte[] bytes;

    public ByteArrayString(byte[] bytes) {
        this.bytes = bytes;
    }

    public static int checkRange(int begin, int end, int size) {
        return ByteString2.checkRange(begin, end, size);
    }

    public abstract byte byteAt(int index);

    // byteAt without the bounds check.
    public abstract byte byteAtUnchecked(int index);

    public abstract int getOffset();

    public abstract int getLength();

    // Copies the first count bytes to the start of target.
    public abstract void copyPrefixTo(int count, byte[] target);
}
