/*
 * Read-only list over every second slot of a shared array, beginning at offset and holding length
 * elements.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class EntryList extends ImmutableList {
    public final transient Object[] entries;
    public final transient int offset;
    public final transient int length;

    public EntryList(Object[] entries, int offset, int length) {
        this.entries = entries;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final Object get(int i) {
        // The index is checked against length, not against the array's size.
        CheckUtils.checkElementIndex(i, this.length);
        // Element i is at offset + 2i; with offset 1, index 2 reads slot 5.
        Object obj = this.entries[(i * 2) + this.offset];
        // A null slot throws NullPointerException instead of being returned.
        Objects.requireNonNull(obj);
        return obj;
    }

    @Override
    public final int size() {
        return this.length;
    }
}
