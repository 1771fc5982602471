/*
 * Models a CBOR array as a list of items and gives it the order, equality and text the other CBOR
 * item classes share. compareTo ranks by the tag from getSerializedSize first, and only items with
 * the same tag are compared on their contents.
 */
package com.garlalio.internal;

import java.util.List;

/**
 * CBOR array (major type 4).
 */
public final class CborArray extends ProtoMessage3 {
    public final List<ProtoMessage3> items;

    public CborArray(List<ProtoMessage3> items) {
        this.items = items;
    }

    @Override
    public final int getSerializedSize() {
        return ProtoMessage3.tagType((byte) 0x80);
    }

    /** Canonical order: fewer items first, then item by item. */
    @Override
    public final int compareTo(Object obj) {
        ProtoMessage3 other = (ProtoMessage3) obj;
        int type = getSerializedSize();
        if (type != other.getSerializedSize()) {
            return type - other.getSerializedSize();
        }
        // This point is reached only when the tags match, and the cast takes that to mean the
        // other item is an array too. The equal sizes checked next keep the loop's get(i) within
        // both lists.
        List<ProtoMessage3> otherItems = ((CborArray) other).items;
        if (items.size() != otherItems.size()) {
            return items.size() - otherItems.size();
        }
        for (int i = 0; i < items.size(); i++) {
            int result = items.get(i).compareTo(otherItems.get(i));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof CborArray && ((CborArray) obj).items.equals(items);
    }

    @Override
    public final int hashCode() {
        return items.hashCode();
    }

    @Override
    public final String toString() {
        return items.toString();
    }
}
