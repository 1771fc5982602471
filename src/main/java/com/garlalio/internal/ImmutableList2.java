package com.garlalio.internal;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 * Read-only random-access list: AbstractList refuses every change, and its iterators refuse
 * remove. Array-backed subclasses expose their array range through internalArray and its bounds.
 */
public abstract class ImmutableList2 extends AbstractList implements RandomAccess {
    public static final int EMPTY_SIZE = 0;

    /** Wraps the first size slots of array without copying; size 0 gives the shared EMPTY. */
    public static ImmutableObjectList createFrom(int size, Object[] array) {
        return size == 0 ? ImmutableObjectList.EMPTY : new ImmutableObjectList(size, array);
    }

    /** Copies the elements to the start of dst and returns how many were copied. */
    public int copyIntoArray(Object[] dst) {
        int size = size();
        for (int i = 0; i < size; i++) {
            dst[i] = get(i);
        }
        return size;
    }

    /** The backing array, or null when the elements are not stored in one. */
    public Object[] internalArray() {
        return null;
    }

    public int internalArrayStart() {
        throw new UnsupportedOperationException();
    }

    public int internalArrayEnd() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator iterator() {
        return listIterator(0);
    }

    @Override
    public ListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public ListIterator listIterator(int index) {
        return new ListItr(this, index);
    }

    /** A view sharing this list's elements; the full range gives this list itself. */
    @Override
    public ImmutableList2 subList(int fromIndex, int toIndex) {
        CheckUtils.checkPositionIndexes(fromIndex, toIndex, size());
        int length = toIndex - fromIndex;
        if (length == size()) {
            return this;
        }
        if (length == 0) {
            return ImmutableObjectList.EMPTY;
        }
        return new ArrayRangeView(this, fromIndex, length);
    }
}
