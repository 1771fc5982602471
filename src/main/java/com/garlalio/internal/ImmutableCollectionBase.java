package com.garlalio.internal;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * Base of the read-only collections: every mutator throws UnsupportedOperationException.
 * Array-backed subclasses expose their array range through internalArray and its bounds.
 */
public abstract class ImmutableCollectionBase extends AbstractCollection {
    // kind tells apart the merged subclasses that call this constructor; nothing reads it.
    public ImmutableCollectionBase(int kind) {
    }

    public abstract ReadOnlyIterator readOnlyIterator();

    /** Copies the elements to the start of dst and returns how many were copied. */
    public int copyIntoArray(Object[] dst) {
        int i = 0;
        for (Iterator it = iterator(); it.hasNext(); ) {
            dst[i++] = it.next();
        }
        return i;
    }

    /** The backing array, or null when the elements are not stored in one. */
    public Object[] internalArray() {
        return null;
    }

    public int internalArrayStart() {
        throw new UnsupportedOperationException();
    }

    public int internalArrayEnd() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean add(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection elements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean remove(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean removeAll(Collection elements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean retainAll(Collection elements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }
}
