package com.garlalio.internal;

import java.util.AbstractList;
import java.util.RandomAccess;

/** Read-only random-access list (AbstractList refuses every change) that can be reversed. */
public abstract class ImmutableListBase extends AbstractList implements RandomAccess {
    // kind tells apart the merged subclasses that call this constructor; nothing reads it.
    public ImmutableListBase(int kind) {
    }

    /** A reversed view; lists of fewer than two elements are their own reverse. */
    public ImmutableListBase reverse() {
        return size() <= 1 ? this : new ReversedList(this);
    }

    @Override
    public abstract ImmutableListBase subList(int fromIndex, int toIndex);
}
