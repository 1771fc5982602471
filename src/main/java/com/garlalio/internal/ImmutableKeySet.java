/*
 * Set view that answers membership and size from a CompactImmutableMap while taking iteration
 * order and array copying from a parallel EntryList.
 */
package com.garlalio.internal;

import java.util.Iterator;

public final class ImmutableKeySet extends ImmutableCollectionBase2 {
    public final transient EntryList values;
    public final transient CompactImmutableMap map;

    public ImmutableKeySet(CompactImmutableMap hashTable, EntryList immutableList) {
        this.map = hashTable;
        this.values = immutableList;
    }

    @Override
    public final int copyIntoArray(Object[] objArr) {
        return this.values.copyIntoArray(objArr);
    }

    @Override
    public final boolean contains(Object obj) {
        // Membership is one map lookup rather than a scan of values.
        return this.map.get(obj) != null;
    }

    @Override
    public final Iterator iterator() {
        return this.values.listIterator(0);
    }

    @Override
    public final int size() {
        // Size comes from the map's count, not from values, so both must hold the same keys.
        return this.map.count;
    }
}
