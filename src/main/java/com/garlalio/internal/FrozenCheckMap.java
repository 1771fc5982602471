/*
 * An insertion-ordered map that can be frozen: once mutable is false, put, putAll, remove and
 * clear throw through ErrorThrower. Null keys and values are refused. Equality and hashing compare
 * byte arrays by content rather than by identity. EMPTY is a shared frozen instance, and
 * mutableCopy gives a new editable map.
 */
package com.garlalio.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class FrozenCheckMap extends LinkedHashMap {
    public static final FrozenCheckMap EMPTY;
    public boolean mutable;

    static {
        FrozenCheckMap empty = new FrozenCheckMap();
        EMPTY = empty;
        // Set after construction, because the no-argument constructor makes the map mutable.
        empty.mutable = false;
    }

    public static int valueHash(Object value) {
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            int hashRange = ByteHashes.hashRange(bytes.length, bytes, 0, bytes.length);
            // A byte array whose range hash is 0 hashes as 1 instead.
            if (hashRange == 0) {
                return 1;
            }
            return hashRange;
        } else if (!(value instanceof Marker2)) {
            return value.hashCode();
        } else {
            // Marker2 values cannot be hashed and are rejected.
            ErrorThrower.throwUnsupported();
            return 0;
        }
    }

    /**
     * An empty source gives a new empty map rather than a copy; either way the result is mutable.
     */
    public FrozenCheckMap mutableCopy() {
        if (isEmpty()) {
            return new FrozenCheckMap();
        }
        FrozenCheckMap copy = new FrozenCheckMap((Map) this);
        copy.mutable = true;
        return copy;
    }

    public void checkMutable() {
        if (!this.mutable) {
            ErrorThrower.throwUnsupported();
        }
    }

    @Override
    public void clear() {
        checkMutable();
        super.clear();
    }

    @Override
    public Set entrySet() {
        if (isEmpty()) {
            return Collections.EMPTY_SET;
        }
        return super.entrySet();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Map)) {
            return false;
        }
        Map map = (Map) other;
        if (this == map) {
            return true;
        }
        if (size() != map.size()) {
            return false;
        }
        for (Map.Entry entry : (Set<Map.Entry>) entrySet()) {
            if (!map.containsKey(entry.getKey())) {
                return false;
            }
            Object value = entry.getValue();
            Object otherValue = map.get(entry.getKey());
            // Two byte arrays compare with Arrays.equals; any other pair uses equals on this map's
            // value.
            if (!(value instanceof byte[]) || !(otherValue instanceof byte[])) {
                if (!value.equals(otherValue)) {
                    return false;
                }
            } else if (!Arrays.equals((byte[]) value, (byte[]) otherValue)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int i = 0;
        for (Map.Entry entry : (Set<Map.Entry>) entrySet()) {
            // Sum of key hash XOR value hash per entry, so the order of entries does not change
            // the result.
            i += valueHash(entry.getKey()) ^ valueHash(entry.getValue());
        }
        return i;
    }

    @Override
    public Object put(Object key, Object value) {
        checkMutable();
        // The getClass calls throw NullPointerException for a null key or value before anything is
        // stored.
        key.getClass();
        value.getClass();
        return super.put(key, value);
    }

    @Override
    public void putAll(Map map) {
        checkMutable();
        // Every entry is null-checked before super.putAll, so a null anywhere adds nothing.
        for (Object key : map.keySet()) {
            key.getClass();
            map.get(key).getClass();
        }
        super.putAll(map);
    }

    public FrozenCheckMap() {
        mutable = true;
    }

    /**
     * Leaves mutable at its default of false, so a map built this way is frozen.
     */
    public FrozenCheckMap(Map map) {
        super(map);
    }

    @Override
    public Object remove(Object key) {
        checkMutable();
        return super.remove(key);
    }
}
