/*
 * Presents a window of another ImmutableList without copying it: reads, bounds and the
 * backing-array range are all derived from the parent list plus a fixed offset and length. Nested
 * sublists are rebased onto the parent rather than wrapping this view again.
 */
package com.garlalio.internal;

public final class ImmutableSubList extends ImmutableList {
    public final transient int length;
    public final transient int offset;
    public final ImmutableList list;

    public ImmutableSubList(ImmutableList list, int offset, int length) {
        super(1);
        this.list = list;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final int internalArrayEnd() {
        // The end is the parent's array start plus offset plus length; for a parent starting at 2,
        // offset 3 and length 4, this gives start 5 and end 9.
        return this.list.internalArrayStart() + this.offset + this.length;
    }

    @Override
    public final int internalArrayStart() {
        return this.list.internalArrayStart() + this.offset;
    }

    @Override
    public final Object[] internalArray() {
        return this.list.internalArray();
    }

    @Override
    public final Object get(int index) {
        // Checks the index against this view's length, not the parent's, then shifts it by the
        // offset into the parent.
        CheckUtils.checkElementIndex(index, this.length);
        return this.list.get(this.offset + index);
    }

    @Override
    public final ImmutableList subList(int fromIndex, int toIndex) {
        // The range is checked against this view, then both ends are shifted by the offset; with
        // offset 5, subList(1, 3) becomes parent.subList(6, 8), so views never chain more than one
        // level deep.
        CheckUtils.checkPositionIndexes(fromIndex, toIndex, this.length);
        ImmutableList immutableList = this.list;
        int i = this.offset;
        return immutableList.subList(fromIndex + i, toIndex + i);
    }

    @Override
    public final int size() {
        return this.length;
    }
}
