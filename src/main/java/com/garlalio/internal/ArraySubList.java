/*
 * Read-only window over a parent ImmutableList covering length elements from offset, sharing the
 * parent's backing array. Indices are bounds-checked against length and shifted by offset, and
 * iteration goes through the inherited list iterator starting at zero.
 */
package com.garlalio.internal;

import java.util.Iterator;
import java.util.ListIterator;

public final class ArraySubList extends ImmutableList {
    public final ImmutableList parent;
    public final transient int offset;
    public final transient int length;

    public ArraySubList(ImmutableList parent, int offset, int length) {
        super();
        this.parent = parent;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final Object[] internalArray() {
        return parent.internalArray();
    }

    @Override
    public final int internalArrayEnd() {
        return parent.internalArrayStart() + offset + length;
    }

    @Override
    public final int internalArrayStart() {
        return parent.internalArrayStart() + offset;
    }

    /**
     * Checks i..i1 against this view's length, then asks the parent for the shifted range, so
     * slices of slices stay one level deep.
     */
    @Override
    public final ImmutableList subList(int i, int i1) {
        CheckUtils.checkRangeBounds(i, i1, length);
        int offset = this.offset;
        return parent.subList(i + offset, i1 + offset);
    }

    /**
     * Example: offset 4 and length 2 means get(1) reads parent.get(5), while get(2) fails the
     * index check.
     */
    @Override
    public final Object get(int i) {
        CheckUtils.checkElementIndex(i, length);
        int index = i + offset;
        return parent.get(index);
    }

    @Override
    public final Iterator iterator() {
        return listIterator(0);
    }

    @Override
    public final ListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public final int size() {
        return length;
    }
}
