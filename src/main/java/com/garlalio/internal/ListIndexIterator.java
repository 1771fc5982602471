/*
 * Read-only ListIterator over an IndexedList whose cursor sits between elements, fetching each
 * element by index as next and previous move it; add and set always throw.
 */
package com.garlalio.internal;

import java.util.ListIterator;
import java.util.NoSuchElementException;

// Iterator over a list-like structure by index.
public final class ListIndexIterator extends ElementIterator implements ListIterator {
    public final IndexedList list;
    public int index;
    /**
     * Size is fixed at construction, so later changes to the list do not move where hasNext stops.
     */
    public final int size;

    public ListIndexIterator(IndexedList list, int start) {
        super(1);
        final int size = list.size();
        // start may equal size, placing the cursor after the last element; below 0 or above size
        // is rejected.
        if (start < 0 || start > size) {
            ErrorThrower.throwIndexOutOfBounds(
                    CheckUtils.positionIndexMessage(start, size, "index"));
            throw null;
        }
        this.index = start;
        this.size = size;
        this.list = list;
    }

    public final Object elementAt(final int index) {
        return list.get(index);
    }

    @Override public final void add(final Object element) {
        throw new UnsupportedOperationException();
    }

    @Override public final boolean hasNext() {
        return index < size;
    }

    @Override public final boolean hasPrevious() {
        return index > 0;
    }

    @Override public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // With start 0 and size 2, next gives items 0 then 1, hasNext turns false, and previous
        // gives item 1 again.
        return elementAt(index++);
    }

    @Override public final int nextIndex() {
        return index;
    }

    @Override public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        return elementAt(--index);
    }

    @Override public final int previousIndex() {
        return index - 1;
    }

    @Override public final void set(final Object element) {
        throw new UnsupportedOperationException();
    }
}
