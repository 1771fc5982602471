/*
 * Provides a shared empty byte array, a helper that hashes a slice of bytes, and a method that
 * throws for unknown enum values.
 */
package com.garlalio.internal;

import java.nio.ByteBuffer;

public abstract class ByteHashes {

    public static final byte[] EMPTY_BYTES = {};
    static {
        ByteBuffer.wrap(EMPTY_BYTES);
        CodedInput.create(0, 0, EMPTY_BYTES);
    }

    /**
     * Continues a base-31 hash from the given seed over bytes[offset, offset+length) using signed
     * values: seed 1 over {2, 3} gives 33, then 1026. A length of 0 returns the seed unchanged.
     */
    public static int hashRange(int hash, byte[] bytes, int offset, int length) {
        int result = hash;

        for (int i = offset; i < (offset + length); ++i) {
            result = result * 31 + bytes[i];
        }

        return result;
    }

    public static void throwUnknownEnumValue() {
        throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
    }

}
