/*
 * Abstract base for immutable byte strings. Subclasses supply byte access, size, copying, prefix
 * hashing and content comparison. On top of these, this class builds equality, a hash computed
 * once and export to an array. equals uses the cached hashes of both strings to reject a mismatch
 * before it compares any bytes. checkRange is the shared bounds check, and ByteArrayString and
 * copyFrom also call it.
 */
package com.garlalio.internal;

import java.io.IOException;

/**
 * Immutable sequence of bytes. Equal contents give equal strings; the hash is computed once.
 */
public abstract class ByteString2 {
    public static final AbstractBase EMPTY = new ArrayBytes(ByteHashes.EMPTY_BYTES);

    // Memoized hash; 0 means not yet computed.
    public int hash;

    public abstract byte byteAt(int index);

    public abstract int size();

    // Continues hash h over the first count bytes.
    public abstract int partialHash(int h, int count);

    public abstract AbstractBase substring(int beginIndex, int endIndex);

    public abstract CodedInput newCodedInput();

    // Copies the first count bytes to the start of target.
    public abstract void copyTo(int count, byte[] target);

    public abstract void writeTo(AbstractStreamWriter output) throws IOException;

    // Compares contents with another string of at least this size.
    public abstract boolean equalsBytes(ByteString2 other);

    /**
     * The bytes are copied, so later writes to the caller's array cannot change the result. Offset
     * 2 with length 3 on a 4-byte array fails the range check, because end 5 is past size 4.
     */
    public static ArrayBytes copyFrom(int offset, int length, byte[] bytes) {
        checkRange(offset, offset + length, bytes.length);
        byte[] copy = new byte[length];
        System.arraycopy(bytes, offset, copy, 0, length);
        return new ArrayBytes(copy);
    }

    /** Checks 0 <= begin <= end <= size and returns end - begin. */
    public static int checkRange(int begin, int end, int size) {
        int length = end - begin;
        // OR-ing the four values gives a negative result if any one of them is negative, so a
        // valid range costs one test. For example, begin 3 and end 2 give length -1 and reach the
        // second message.
        if ((begin | end | length | (size - end)) < 0) {
            if (begin < 0) {
                throw new IndexOutOfBoundsException("Beginning index: " + begin + " < 0");
            }
            if (end < begin) {
                throw new IndexOutOfBoundsException("Beginning index larger than ending index: " + begin + ", " + end);
            }
            throw new IndexOutOfBoundsException("End index: " + end + " >= " + size);
        }
        return length;
    }

    public static boolean equalsRange(byte[] a, int aOffset, int bOffset, byte[] b, int length) {
        for (int i = 0; i < length; i++) {
            if (a[aOffset + i] != b[bOffset + i]) {
                return false;
            }
        }
        return true;
    }

    public final byte[] toByteArray() {
        int size = size();
        // Empty strings return the shared empty array instead of allocating one.
        if (size == 0) {
            return ByteHashes.EMPTY_BYTES;
        }
        byte[] result = new byte[size];
        copyTo(size, result);
        return result;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ByteString2)) {
            return false;
        }
        ByteString2 that = (ByteString2) other;
        if (size() != that.size()) {
            return false;
        }
        // Two empty strings are equal without comparing bytes.
        if (size() == 0) {
            return true;
        }
        int thisHash = hash;
        int thatHash = that.hash;
        // A mismatch proves inequality only when both hashes are already computed. An uncomputed
        // hash is 0 and is ignored.
        if (thisHash != 0 && thatHash != 0 && thisHash != thatHash) {
            return false;
        }
        // equalsBytes needs the other string to be at least this size, which the size check above
        // ensures.
        return equalsBytes(that);
    }

    @Override
    public final int hashCode() {
        int h = hash;
        if (h == 0) {
            int size = size();
            // Seeds the hash with the size and continues it over all size bytes.
            h = partialHash(size, size);
            // 0 means "not computed", so a real hash of 0 is stored as 1. Otherwise that string
            // would be rehashed on every call.
            if (h == 0) {
                h = 1;
            }
            hash = h;
        }
        return h;
    }
}
