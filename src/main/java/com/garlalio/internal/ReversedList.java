/*
 * Presents another immutable list in reverse order without copying it, mapping index i to size - 1
 * - i in the original. reverse returns the wrapped list. indexOf and lastIndexOf swap roles,
 * because the first match in the reversed view is the last match in the original.
 */
package com.garlalio.internal;

public final class ReversedList extends ImmutableListBase {
    public final transient ImmutableListBase original;

    public ReversedList(ImmutableListBase original) {
        super(0);
        this.original = original;
    }

    @Override
    public final boolean contains(Object element) {
        return original.contains(element);
    }

    @Override
    public final Object get(int index) {
        CheckUtils.checkElementIndex(index, original.size());
        return original.get(original.size() - 1 - index);
    }

    @Override
    public final ImmutableListBase reverse() {
        return original;
    }

    @Override
    public final int indexOf(Object element) {
        int y = original.lastIndexOf(element);
        return y >= 0 ? original.size() - 1 - y : -1;
    }

    @Override
    public final ImmutableListBase subList(int fromIndex, int toIndex) {
        CheckUtils.checkPositionIndexes(fromIndex, toIndex, original.size());
        // Example: with an original of size 5, the reversed sublist [1,3) covers original
        // positions 3 and 2. It is taken as original.subList(2,4) and then reversed again.
        return original.subList(original.size() - toIndex, original.size() - fromIndex).reverse();
    }

    @Override
    public final int lastIndexOf(Object element) {
        int y = original.indexOf(element);
        return y >= 0 ? original.size() - 1 - y : -1;
    }

    @Override
    public final int size() {
        return original.size();
    }
}
