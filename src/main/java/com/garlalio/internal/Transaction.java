package com.garlalio.internal;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Preferences being edited inside one data store update. Once handed back to the store it is
 * frozen and refuses further changes.
 */
public final class Transaction {
    public final Map map;
    public final AtomicBoolean frozen;

    public Transaction(Map map, boolean startFrozen) {
        this.map = map;
        this.frozen = new AtomicBoolean(startFrozen);
    }

    public final void ensureWritable() {
        if (this.frozen.get()) {
            throw new IllegalStateException("Do mutate preferences once returned to DataStore.");
        }
    }

    /**
     * A null value removes the key; a set is stored as an unmodifiable copy.
     */
    public final void put(NameKey key, Object value) {
        ensureWritable();
        if (value == null) {
            this.map.remove(key);
        } else if (value instanceof Set) {
            this.map.put(key, Collections.unmodifiableSet(new LinkedHashSet<>((Set) value)));
        } else {
            this.map.put(key, value);
        }
    }

    public final Map getData() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(this.map));
    }
}
