/*
 * Read-only window of length elements over a parent ImmutableList2, starting offset elements into
 * it. Every index is checked against length and then shifted by offset before the parent is asked,
 * and the backing array is the parent's own.
 */
package com.garlalio.internal;

public final class ArrayRangeView extends ImmutableList2 {
    public final ImmutableList2 parent;
    public final transient int offset;
    public final transient int length;

    public ArrayRangeView(ImmutableList2 parent, int i, int i2) {
        super();
        this.parent = parent;
        this.offset = i;
        this.length = i2;
    }

    @Override
    public final int internalArrayEnd() {
        return parent.internalArrayStart() + offset + length;
    }

    @Override
    public final int internalArrayStart() {
        return parent.internalArrayStart() + offset;
    }

    @Override
    public final Object[] internalArray() {
        return parent.internalArray();
    }

    /**
     * Re-bases the range onto the parent instead of nesting views: with offset 2, subList(1, 3)
     * becomes parent.subList(3, 5).
     */
    @Override
    public final ImmutableList2 subList(int i, int i2) {
        CheckUtils.checkRangeBounds(i, i2, length);
        int offset = this.offset;
        return parent.subList(i + offset, i2 + offset);
    }

    @Override
    public final Object get(int i) {
        CheckUtils.checkElementIndex(i, length);
        int index = i + offset;
        return parent.get(index);
    }

    @Override
    public final int size() {
        return length;
    }
}
