package com.garlalio.internal;

import java.util.ListIterator;

/** List iterator over a read-only list: add, set and remove are refused. */
public abstract class ReadOnlyIterator extends ElementIterator implements ListIterator {
    public ReadOnlyIterator() {
        super(0);
    }

    @Override
    public final void add(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void set(Object element) {
        throw new UnsupportedOperationException();
    }
}
