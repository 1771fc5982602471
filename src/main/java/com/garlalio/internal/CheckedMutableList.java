package com.garlalio.internal;

import java.util.AbstractList;

/** List that accepts changes only while mutable; subclasses call ensureMutable before each one. */
public abstract class CheckedMutableList<E> extends AbstractList<E> {
    public boolean mutable;

    public final void ensureMutable() {
        if (!mutable) {
            throw new UnsupportedOperationException();
        }
    }
}
