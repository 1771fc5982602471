/*
 * Message that holds one string and orders first by the value from tagType, then by string length,
 * then by content. equals and hashCode depend only on the class and the string, because the tag
 * part of the hash is the same for every instance.
 */
package com.garlalio.internal;

import java.util.Arrays;

public final class StringValue extends ProtoMessage3 {
    public final String value;

    public StringValue(String str) {
        this.value = str;
    }

    @Override
    public final int compareTo(Object obj) {
        String str;
        ProtoMessage3 other = (ProtoMessage3) obj;
        int serializedSize = other.getSerializedSize();
        int tagType = ProtoMessage3.tagType((byte) 96);
        // A different tag value from the other message decides the order before any string is
        // compared; only when they match is the other message cast to StringValue.
        if (tagType != serializedSize) {
            return tagType - other.getSerializedSize();
        }
        String str2 = ((StringValue) other).value;
        // Shorter strings sort first whatever their content, so "zz" comes before "aaa"; equal
        // lengths fall back to lexicographic compareTo.
        if (str2.length() != (str = this.value).length()) {
            return str.length() - str2.length();
        }
        return str.compareTo(str2);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj != null && StringValue.class == obj.getClass() && this.value.equals(((StringValue) obj).value);
    }

    @Override
    public final int getSerializedSize() {
        return ProtoMessage3.tagType((byte) 96);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Integer.valueOf(ProtoMessage3.tagType((byte) 96)), this.value});
    }

    @Override
    public final String toString() {
        return MathUtil.appendTwoToBuilder(new StringBuilder("\""), this.value, "\"");
    }
}
