/*
 * Base for decoded CBOR values. parseFrom copies the input, reads one value through
 * KeyUtils.parseCborValue and closes the reader even when decoding fails. asType narrows a decoded
 * value to an expected subclass.
 */
package com.garlalio.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

public abstract class ProtoMessage3 implements Comparable {
    public abstract int getSerializedSize();

    public static ProtoMessage3 parseFrom(byte... bytes) throws CborDecodeException {
        Objects.requireNonNull(bytes);
        // The copy means later changes to the caller's array cannot affect decoding.
        byte[] source = Arrays.copyOf(bytes, bytes.length);
        ByteArrayInputStream input = new ByteArrayInputStream(source);
        ByteStreamReader reader = new ByteStreamReader(input);
        try {
            return KeyUtils.parseCborValue(reader);
        } finally {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
    }

    public int getKind() {
        return 0;
    }

    /**
     * A wrong type raises a CborDecodeException naming both classes, not a
     * ClassCastException.
     */
    public final ProtoMessage3 asType(Class type) throws CborDecodeException {
        if (!type.isInstance(this)) {
            throw new CborDecodeException("Expected a " + type.getName() + " value, but got " + getClass().getName());
        }
        return (ProtoMessage3) type.cast(this);
    }

    public static int tagType(byte tagByte) {
        int firstByte = tagByte;
        // The top three bits of a CBOR initial byte are its major type, 0 to 7. The mask clears
        // the sign bits left by the byte-to-int widening: 0xA1 becomes -95, shifting gives -3, and
        // -3 & 7 is 5.
        return (firstByte >> 5) & 7;
    }
}
