/*
 * Read-only, two-way iterator over an ImmutableList2. One cursor sits between elements: next reads
 * at the cursor and then advances it, while previous steps back and then reads. The size is taken
 * once at construction, so hasNext compares against that snapshot. set and add always throw.
 */
package com.garlalio.internal;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ListItr extends ElementIterator implements ListIterator {
    public int cursor;
    public final ImmutableList2 list;
    public final int size;

    public ListItr(ImmutableList2 list, int i) {
        super(2);
        int size = list.size();
        // The start index may equal size, which puts the cursor after the last element, but it may
        // not be larger.
        CheckUtils.checkPositionIndex(i, size);
        this.size = size;
        this.cursor = i;
        this.list = list;
    }

    public final Object elementAt(int i) {
        return this.list.get(i);
    }

    @Override
    public final boolean hasNext() {
        return this.cursor < this.size;
    }

    @Override
    public final boolean hasPrevious() {
        return this.cursor > 0;
    }

    @Override
    public final int nextIndex() {
        return this.cursor;
    }

    @Override
    public final int previousIndex() {
        return this.cursor - 1;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int i = this.cursor;
        // Example: with the cursor at 2, next returns element 2 and leaves the cursor at 3, so
        // nextIndex then returns 3 and previousIndex returns 2.
        this.cursor = i + 1;
        return elementAt(i);
    }

    @Override
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        int i = this.cursor - 1;
        this.cursor = i;
        return elementAt(i);
    }

    @Override
    public final void set(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void add(Object obj) {
        throw new UnsupportedOperationException();
    }
}
