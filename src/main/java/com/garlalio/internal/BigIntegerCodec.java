package com.garlalio.internal;

import java.math.BigInteger;
import java.security.GeneralSecurityException;

/**
 * Fixed-length big-endian encoding of non-negative integers.
 */
public final class BigIntegerCodec {
    private BigIntegerCodec() {
    }

    /** The value in exactly length bytes, zero-padded on the left. */
    public static byte[] toFixedLength(int length, BigInteger value) throws GeneralSecurityException {
        if (value.signum() == -1) {
            throw new IllegalArgumentException("integer must be nonnegative");
        }
        byte[] bytes = value.toByteArray();
        if (bytes.length == length) {
            return bytes;
        }
        // toByteArray adds a leading zero byte when the top bit is set.
        if (bytes.length > length + 1 || (bytes.length == length + 1 && bytes[0] != 0)) {
            throw new GeneralSecurityException("integer too large");
        }
        if (bytes.length == length + 1) {
            byte[] result = new byte[length];
            System.arraycopy(bytes, 1, result, 0, length);
            return result;
        }
        byte[] result = new byte[length];
        System.arraycopy(bytes, 0, result, length - bytes.length, bytes.length);
        return result;
    }
}
