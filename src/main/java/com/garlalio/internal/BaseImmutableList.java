package com.garlalio.internal;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Read-only random-access list; AbstractList refuses every change. Array-backed subclasses expose
 * their array range through internalArray, internalOffset and internalLength.
 */
public abstract class BaseImmutableList extends AbstractList implements RandomAccess {
    /** Copies the elements to the start of dst and returns how many were copied. */
    public int copyInto(Object[] dst) {
        int size = size();
        for (int i = 0; i < size; i++) {
            dst[i] = get(i);
        }
        return size;
    }

    /** The backing array, or null when the elements are not stored in one. */
    public Object[] internalArray() {
        return null;
    }

    public int internalOffset() {
        throw new UnsupportedOperationException();
    }

    public int internalLength() {
        throw new UnsupportedOperationException();
    }
}
