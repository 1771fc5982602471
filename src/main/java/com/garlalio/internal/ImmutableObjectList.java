/*
 * A fixed list backed by an array of which only the first count slots are elements; get checks the
 * index against count and refuses null elements. internalArray hands out the backing array itself,
 * and EMPTY and EMPTY_ITERATOR are shared zero-length instances.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class ImmutableObjectList extends ImmutableList2 {
    public static final ImmutableObjectList EMPTY = new ImmutableObjectList(0, new Object[0]);
    public static final ListItr EMPTY_ITERATOR = new ListItr(EMPTY, 0);
    public final transient int count;
    public final transient Object[] elements;

    public ImmutableObjectList(int i, Object[] array) {
        this.elements = array;
        this.count = i;
    }

    @Override
    public final int copyIntoArray(Object[] destination) {
        // Copies only count elements and returns that count: an 8-slot array with count 3 copies
        // 3.
        System.arraycopy(this.elements, 0, destination, 0, this.count);
        return this.count;
    }

    @Override
    public final int internalArrayEnd() {
        return this.count;
    }

    @Override
    public final int internalArrayStart() {
        return 0;
    }

    @Override
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override
    public final Object get(int i) {
        CheckUtils.checkElementIndex(i, this.count);
        Object element = this.elements[i];
        Objects.requireNonNull(element);
        return element;
    }

    @Override
    public final int size() {
        return this.count;
    }
}
