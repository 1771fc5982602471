package com.garlalio.internal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map field of a message: writable until the message is frozen, then only copied.
 */
public final class ProtoMap extends LinkedHashMap<Object, Object> {
    public boolean isMutable = true;

    public ProtoMap mutableCopy() {
        ProtoMap copy = new ProtoMap();
        copy.putAll(this);
        return copy;
    }

    public void ensureMutable() {
        if (!isMutable) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void putAll(Map<?, ?> entries) {
        ensureMutable();
        super.putAll(entries);
    }
}
