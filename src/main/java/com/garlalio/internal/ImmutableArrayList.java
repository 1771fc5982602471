/*
 * Immutable list over an array in which only the first length slots count. The get, size and
 * copyIntoArray methods and the internal range accessors all stop at length, even when the backing
 * array is longer.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class ImmutableArrayList extends ImmutableList {
    public static final ImmutableArrayList EMPTY = new ImmutableArrayList(0, new Object[0]);
    public final transient Object[] array;
    public final transient int length;

    public ImmutableArrayList(int i, Object[] objArr) {
        super(0);
        this.array = objArr;
        this.length = i;
    }

    @Override
    public final Object[] internalArray() {
        return this.array;
    }

    @Override
    public final int internalArrayStart() {
        return 0;
    }

    @Override
    public final int internalArrayEnd() {
        return this.length;
    }

    @Override
    public final Object get(int i) {
        // The index is checked against length, not array.length, so slots past length are never
        // read.
        CheckUtils.checkElementIndex(i, this.length);
        Object obj = this.array[i];
        Objects.requireNonNull(obj);
        return obj;
    }

    @Override
    public final int copyIntoArray(Object[] objArr) {
        Object[] source = this.array;
        int i = this.length;
        // The destination must hold at least length elements; the return value is the number of
        // elements copied.
        System.arraycopy(source, 0, objArr, 0, i);
        return i;
    }

    @Override
    public final int size() {
        return this.length;
    }
}
