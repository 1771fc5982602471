/*
 * Iterates an ImmutableList forwards and backwards by index, without removal.
 */
package com.garlalio.internal;

import java.util.NoSuchElementException;

/** Walks an ImmutableList by index, from a start position that may equal the size. */
public final class ImmutableListIterator extends ReadOnlyIterator {
    public final ImmutableList list;
    /**
     * Captured at construction, so hasNext compares against it instead of asking the list again.
     */
    public final int size;
    public int position;

    /**
     * position is not checked. With a list of 3 and position 3, hasNext is false and previous
     * returns element 2.
     */
    public ImmutableListIterator(ImmutableList list, int position) {
        this.list = list;
        this.size = list.size();
        this.position = position;
    }

    @Override
    public boolean hasNext() {
        return position < size;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return list.get(position++);
    }

    @Override
    public boolean hasPrevious() {
        return position > 0;
    }

    @Override
    public Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        // Decrements first, so calling previous right after next returns the same element again.
        return list.get(--position);
    }

    @Override
    public int nextIndex() {
        return position;
    }

    @Override
    public int previousIndex() {
        return position - 1;
    }
}
