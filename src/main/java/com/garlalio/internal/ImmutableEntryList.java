/*
 * Read-only list view over an immutable entry set. Its size is the set's entry count, and each get
 * builds a fresh immutable key-value entry from the set's flat array.
 */
package com.garlalio.internal;

import java.util.AbstractMap;
import java.util.Objects;

public final class ImmutableEntryList extends ImmutableList {
    public final ImmutableEntrySet source;

    public ImmutableEntryList(ImmutableEntrySet entrySet) {
        this.source = entrySet;
    }

    // Keys and values are stored alternately, so entry i sits at 2i and 2i + 1.
    @Override
    public final Object get(int i) {
        ImmutableEntrySet entrySet = this.source;
        // The bound is entryCount, not the array length, because the array holds two slots per
        // entry. For example, index 3 reads slots 6 and 7.
        Checks.checkElementIndex(i, entrySet.entryCount);
        Object[] objArr = entrySet.entries;
        int i3 = i * 2;
        Object obj = objArr[i3];
        // A null key or value fails here with NullPointerException instead of producing an entry
        // that holds null.
        Objects.requireNonNull(obj);
        Object obj2 = objArr[i3 + 1];
        Objects.requireNonNull(obj2);
        return new AbstractMap.SimpleImmutableEntry<>(obj, obj2);
    }

    @Override
    public final int size() {
        return this.source.entryCount;
    }
}
