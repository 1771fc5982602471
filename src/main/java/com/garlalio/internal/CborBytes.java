/*
 * Wraps a CBOR byte string. Once the tags from getSerializedSize match, byte strings are ordered
 * by length and then by content, and they print in hex between h' and '.
 */
package com.garlalio.internal;

/**
 * CBOR byte string (major type 2).
 */
public final class CborBytes extends ProtoMessage3 {
    public final ByteString2 value;

    public CborBytes(ByteString2 value) {
        this.value = value;
    }

    @Override
    public final int getSerializedSize() {
        return ProtoMessage3.tagType((byte) 0x40);
    }

    /** Canonical order: shorter first, then bytes compared as unsigned. */
    @Override
    public final int compareTo(Object obj) {
        ProtoMessage3 other = (ProtoMessage3) obj;
        int type = getSerializedSize();
        if (type != other.getSerializedSize()) {
            return type - other.getSerializedSize();
        }
        ByteString2 otherValue = ((CborBytes) other).value;
        if (value.size() != otherValue.size()) {
            return value.size() - otherValue.size();
        }
        for (int i = 0; i < value.size(); i++) {
            // Masking with 0xFF compares bytes as 0..255: 0x80 against 0x7F gives 128 - 127 = 1,
            // so 0x80 sorts after 0x7F, where signed bytes would put it first.
            int diff = (value.byteAt(i) & 0xFF) - (otherValue.byteAt(i) & 0xFF);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof CborBytes && ((CborBytes) obj).value.equals(value);
    }

    @Override
    public final int hashCode() {
        return value.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("h'");
        for (int i = 0; i < value.size(); i++) {
            // Each byte prints as two lowercase hex digits, so the bytes 0x0A and 0xFF give
            // h'0aff'.
            sb.append(String.format("%02x", value.byteAt(i) & 0xFF));
        }
        return sb.append('\'').toString();
    }
}
