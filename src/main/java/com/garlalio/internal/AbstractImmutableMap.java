/*
 * Read-only base for maps. Every mutator throws UnsupportedOperationException, and lookup helpers,
 * equality, hashing and toString are built from get, size, values and a lazily created entry set
 * taken from the concrete CompactImmutableMap. The entry set wraps the map's alternating key/value
 * array together with an entry count. The entry set is cached on first use, so equals, hashCode
 * and toString all iterate the same instance.
 */
package com.garlalio.internal;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * All mutators throw UnsupportedOperationException. Several methods cast this to
 * CompactImmutableMap, so subclasses must be one.
 */
public abstract class AbstractImmutableMap implements Map, Serializable {
    public static final Entry[] EMPTY_ENTRIES = {};
    /**
     * Transient, so it is not serialized; after deserialization it is null and the first entrySet
     * call rebuilds it.
     */
    public transient ImmutableCollectionBase2 cachedEntrySet;

    @Override // java.util.Map
    public final ImmutableCollectionBase2 entrySet() {
        ImmutableCollectionBase2 entrySet = this.cachedEntrySet;
        if (entrySet != null) {
            return entrySet;
        }
        CompactImmutableMap map = (CompactImmutableMap) this;
        ImmutableCollectionBase2 created;
        if (map.isEmpty()) {
            // An empty map gets an empty entry set.
            created = new ImmutableEntrySet(map, map.alternatingKeysAndValues, 0);
        } else {
            // The ImmutableEntrySet covers the first count pairs of the alternating array, so keys
            // sit at even indexes and values at odd ones.
            created = new ImmutableEntrySet(map, map.alternatingKeysAndValues, map.count);
        }
        this.cachedEntrySet = created;
        return created;
    }

    @Override // java.util.Map
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Map
    public final boolean containsKey(Object key) {
        // Presence is inferred from a non-null get result, so a key counts as present only when
        // get returns something other than null for it.
        return get(key) != null;
    }

    @Override // java.util.Map
    public final boolean containsValue(Object value) {
        return ((CompactImmutableMap) this).values().contains(value);
    }

    @Override // java.util.Map
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Map)) {
            return false;
        }
        Map map = (Map) other;
        // Any Map, mutable or not, can compare equal, because the comparison is made between the
        // two entry sets rather than between concrete types.
        return entrySet().equals(map.entrySet());
    }

    @Override // java.util.Map
    public abstract Object get(Object key);

    @Override // java.util.Map
    public final Object getOrDefault(Object key, Object defaultValue) {
        Object value = get(key);
        // The default is returned whenever get yields null, whether the key is absent or not.
        return value != null ? value : defaultValue;
    }

    @Override // java.util.Map
    public final int hashCode() {
        // The hash comes from the same entry set that equals compares, so maps that are equal
        // through their entry sets also share a hash code.
        return CarViewHelpers3.hashCollection(entrySet());
    }

    @Override // java.util.Map
    public final boolean isEmpty() {
        return ((CompactImmutableMap) this).size() == 0;
    }

    @Override // java.util.Map
    public final Object put(Object key, Object value) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Map
    public final void putAll(Map map) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Map
    public final Object remove(Object key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String toString() {
        CompactImmutableMap map = (CompactImmutableMap) this;
        int size = map.size();
        if (size >= 0) {
            // The capacity guesses 8 characters per entry and is capped at 1073741824; for
            // example, size 3 reserves 24. Multiplying as a long keeps a huge size from
            // overflowing int before the cap applies.
            StringBuilder sb = new StringBuilder((int) Math.min(size * 8L, 1073741824L));
            sb.append('{');
            boolean first = true;
            for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
                Entry entry = (Entry) iterator.next();
                // A separator goes before every entry except the first, giving for example {a=1,
                // b=2}.
                if (!first) {
                    sb.append(", ");
                }
                sb.append(entry.getKey());
                sb.append('=');
                sb.append(entry.getValue());
                first = false;
            }
            sb.append('}');
            return sb.toString();
        }
        Failures.illegalArgument(MathUtil.appendInt(size, "size cannot be negative but was: "));
        return null;
    }
}
