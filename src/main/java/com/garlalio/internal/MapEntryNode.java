/*
 * Fixed key-value entry that also carries previous and next links, so its owner can chain entries
 * into a doubly linked list. Equality, hashing and toString use both the key and the value.
 */
package com.garlalio.internal;

import java.util.Map;

public final class MapEntryNode implements Map.Entry {

    public final Object key;

    public final Object value;

    public MapEntryNode previous;

    public MapEntryNode next;

    public MapEntryNode(Object key, Object value) {
        super();
        this.key = key;
        this.value = value;
    }

    @Override
    public final boolean equals(Object paramObject) {
        if (paramObject == this) {
            return true;
        }
        if (!(paramObject instanceof MapEntryNode)) {
            return false;
        }
        MapEntryNode other = (MapEntryNode) paramObject;
        // Only another MapEntryNode can be equal, and the links are ignored. A null key or value
        // here throws NullPointerException, and the same applies in hashCode.
        return key.equals(other.key) && value.equals(other.value);
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final int hashCode() {
        return key.hashCode() ^ value.hashCode();
    }

    @Override
    public final Object setValue(Object paramObject) {
        // Key and value are final, so a different value needs a new node.
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public final String toString() {
        return key + "=" + value;
    }
}
