package com.garlalio.internal;

import java.util.Set;

/**
 * Read-only map over one array of alternating keys and values, in insertion order. Lookups scan
 * the keys, which suits the small maps it holds; AbstractImmutableMap refuses every change.
 */
public final class CompactImmutableMap extends AbstractImmutableMap {
    public final transient Object[] alternatingKeysAndValues;
    public final transient int count;

    public CompactImmutableMap(Object[] alternatingKeysAndValues, int count) {
        this.alternatingKeysAndValues = alternatingKeysAndValues;
        this.count = count;
    }

    @Override
    public Object get(Object key) {
        if (key == null) {
            return null;
        }
        for (int i = 0; i < count; i++) {
            if (key.equals(alternatingKeysAndValues[2 * i])) {
                return alternatingKeysAndValues[2 * i + 1];
            }
        }
        return null;
    }

    @Override
    public int size() {
        return count;
    }

    @Override
    public Set keySet() {
        return new ImmutableKeySet(this, new EntryList(alternatingKeysAndValues, 0, count));
    }

    @Override
    public java.util.Collection values() {
        return new EntryList(alternatingKeysAndValues, 1, count);
    }
}
