package com.garlalio.internal;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.RandomAccess;

/** Read-only random-access list: AbstractList refuses every change, and so do its iterators. */
public abstract class IndexedList extends AbstractList implements RandomAccess {
    // kind tells apart the merged subclasses that call this constructor; nothing reads it.
    public IndexedList(int kind) {
    }

    @Override
    public Iterator iterator() {
        return listIterator(0);
    }

    @Override
    public ListIterator listIterator(int index) {
        return new ListIndexIterator(this, index);
    }
}
