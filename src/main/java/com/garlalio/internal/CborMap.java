/*
 * Models a CBOR map whose entries sit in a SortedMap keyed by other CBOR items, so iteration
 * follows the keys' compareTo order. Ordering against other items goes first by the tag from
 * getSerializedSize, and equality and hash code are those of the map's entries.
 */
package com.garlalio.internal;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

/**
 * CBOR map (major type 5) with its keys in canonical order.
 */
public final class CborMap extends ProtoMessage3 {
    public final SortedMap<ProtoMessage3, ProtoMessage3> entries;

    public CborMap(SortedMap<ProtoMessage3, ProtoMessage3> entries) {
        this.entries = entries;
    }

    @Override
    public final int getSerializedSize() {
        return ProtoMessage3.tagType((byte) 0xA0);
    }

    /** Canonical order: fewer entries first, then key by key and value by value. */
    @Override
    public final int compareTo(Object obj) {
        ProtoMessage3 other = (ProtoMessage3) obj;
        int type = getSerializedSize();
        if (type != other.getSerializedSize()) {
            return type - other.getSerializedSize();
        }
        SortedMap<ProtoMessage3, ProtoMessage3> otherEntries = ((CborMap) other).entries;
        if (entries.size() != otherEntries.size()) {
            return entries.size() - otherEntries.size();
        }
        // Both iterators walk their maps in key order and the sizes already match, so
        // theirs.next() never runs out. Keys decide first, and a value is compared only when its
        // keys tie; for example, {1: 5} against {1: 7} is settled by 5 against 7.
        Iterator<Map.Entry<ProtoMessage3, ProtoMessage3>> mine = entries.entrySet().iterator();
        Iterator<Map.Entry<ProtoMessage3, ProtoMessage3>> theirs = otherEntries.entrySet().iterator();
        while (mine.hasNext()) {
            Map.Entry<ProtoMessage3, ProtoMessage3> a = mine.next();
            Map.Entry<ProtoMessage3, ProtoMessage3> b = theirs.next();
            int result = a.getKey().compareTo(b.getKey());
            if (result == 0) {
                result = a.getValue().compareTo(b.getValue());
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof CborMap && ((CborMap) obj).entries.equals(entries);
    }

    @Override
    public final int hashCode() {
        return entries.hashCode();
    }

    @Override
    public final String toString() {
        return entries.toString();
    }
}
