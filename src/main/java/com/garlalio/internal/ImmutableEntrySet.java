/*
 * Entry-set view of a CompactImmutableMap. Membership is answered by looking keys up in the map.
 * Iteration and array copies go through an ImmutableEntryList that is built on first use and
 * cached in the inherited asList field. The size is the entryCount passed in, not read from the
 * map.
 */
package com.garlalio.internal;

import java.util.Iterator;
import java.util.Map;

public final class ImmutableEntrySet extends ImmutableCollectionBase2 {
    public final transient Object[] entries;
    public final transient int entryCount;
    public final transient CompactImmutableMap map;

    public ImmutableEntrySet(CompactImmutableMap compactImmutableMap, Object[] objArr, int i) {
        this.map = compactImmutableMap;
        this.entries = objArr;
        this.entryCount = i;
    }

    @Override
    public final int copyIntoArray(Object[] objArr) {
        // Shares the cached list with iterator, so whichever runs first builds it.
        ImmutableList immutableList = this.asList;
        if (immutableList == null) {
            immutableList = createAsList();
            this.asList = immutableList;
        }
        return immutableList.copyIntoArray(objArr);
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) obj;
            Object key = entry.getKey();
            Object value = entry.getValue();
            // An entry with a null value is never a member, even when its key is mapped. For
            // example, (k, null) gives false, while (k, 5) is a member only if get(k) equals 5.
            if (value != null) {
                CompactImmutableMap compactImmutableMap = this.map;
                return value.equals(compactImmutableMap.get(key));
            }
            return false;
        }
        return false;
    }

    public final ImmutableList createAsList() {
        return new ImmutableEntryList(this);
    }

    @Override
    public final Iterator iterator() {
        ImmutableList immutableList = this.asList;
        if (immutableList == null) {
            immutableList = createAsList();
            this.asList = immutableList;
        }
        return immutableList.listIterator(0);
    }

    @Override
    public final int size() {
        return this.entryCount;
    }
}
