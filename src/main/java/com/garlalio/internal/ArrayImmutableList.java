package com.garlalio.internal;

import java.util.Objects;

public final class ArrayImmutableList extends BaseImmutableList {
    public static final ArrayImmutableList EMPTY = new ArrayImmutableList(0, new Object[0]);
    public final transient Object[] array;
    public final transient int offset;

    public ArrayImmutableList(int offset, Object[] array) {
        this.array = array;
        this.offset = offset;
    }

    @Override
    public final int copyInto(Object[] array) {
        System.arraycopy(this.array, 0, array, 0, this.offset);
        return this.offset;
    }

    @Override
    public final Object[] internalArray() {
        return this.array;
    }

    @Override
    public final int internalLength() {
        return this.offset;
    }

    @Override
    public final int internalOffset() {
        return 0;
    }

    @Override
    public final Object get(int index) {
        IndexChecks.checkElementIndex(index, this.offset);
        Object obj = this.array[index];
        Objects.requireNonNull(obj);
        return obj;
    }

    @Override
    public final int size() {
        return this.offset;
    }
}
