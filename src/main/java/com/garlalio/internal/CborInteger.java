/*
 * Holds a CBOR integer as one long; its tag, and so the major type used for ordering, follows the
 * sign of the value.
 */
package com.garlalio.internal;

/**
 * CBOR integer: major type 0 when the value is at least 0, major type 1 otherwise.
 */
public final class CborInteger extends ProtoMessage3 {
    public final long value;

    public CborInteger(long value) {
        this.value = value;
    }

    @Override
    public final int getSerializedSize() {
        return ProtoMessage3.tagType(value >= 0 ? (byte) 0 : (byte) 0x20);
    }

    /** Canonical order: non-negative before negative, then by encoded magnitude. */
    @Override
    public final int compareTo(Object obj) {
        ProtoMessage3 other = (ProtoMessage3) obj;
        int type = getSerializedSize();
        if (type != other.getSerializedSize()) {
            return type - other.getSerializedSize();
        }
        long otherValue = ((CborInteger) other).value;
        // Negative values compare by ~value, which is -1 - value: -1 maps to 0 and -5 maps to 4,
        // so -1 sorts before -5. Once the tags match, both values share a sign.
        return value >= 0 ? Long.compare(value, otherValue) : Long.compare(~value, ~otherValue);
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof CborInteger && ((CborInteger) obj).value == value;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public final String toString() {
        return Long.toString(value);
    }
}
