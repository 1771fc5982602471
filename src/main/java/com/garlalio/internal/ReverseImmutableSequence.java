/*
 * A reversed, read-only view of another ImmutableList that copies nothing. Every index is mirrored
 * onto the original list, so index i maps to size - 1 - i.
 */
package com.garlalio.internal;

public final class ReverseImmutableSequence extends ImmutableList {
    public final transient ImmutableList original;

    public ReverseImmutableSequence(ImmutableList original) {
        super(1);
        this.original = original;
    }

    @Override
    public boolean contains(Object object) {
        return this.original.contains(object);
    }

    @Override
    public Object get(int index) {
        ImmutableList original = this.original;
        CheckUtils.checkElementIndex(index, original.size());
        // For an original [a, b, c], get(0) checks 0 against size 3 and returns the original's
        // index 2, which is c.
        return original.get((original.size() - 1) - index);
    }

    @Override
    public ImmutableList reverse() {
        // Reversing twice returns the original list itself, not a new wrapper.
        return this.original;
    }

    @Override
    public int indexOf(Object object) {
        ImmutableList original = this.original;
        // The first match in the reversed view is the last match in the original. For [a, b, a],
        // the original's lastIndexOf(a) is 2, which maps to 3 - 1 - 2 = 0.
        int i = original.lastIndexOf(object);
        if (i >= 0) {
            return (this.original.size() - 1) - i;
        }
        return -1;
    }

    @Override
    public ImmutableList subList(int fromIndex, int toIndex) {
        ImmutableList original = this.original;
        CheckUtils.checkPositionIndexes(fromIndex, toIndex, original.size());
        // The range is mirrored and then reversed. On size 5, subList(1, 3) becomes
        // original.subList(2, 4), and reversing it gives the original's indexes 3 and 2.
        ImmutableList sublist = original.subList(original.size() - toIndex, original.size() - fromIndex);
        return sublist.reverse();
    }

    @Override
    public int lastIndexOf(Object object) {
        ImmutableList original = this.original;
        int i = original.indexOf(object);
        if (i >= 0) {
            return (this.original.size() - 1) - i;
        }
        return -1;
    }

    @Override
    public int size() {
        return this.original.size();
    }
}
