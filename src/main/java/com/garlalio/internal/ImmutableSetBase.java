package com.garlalio.internal;

import java.util.AbstractSet;
import java.util.Iterator;

/** Read-only set: AbstractSet refuses add, and its iterators refuse remove. */
public abstract class ImmutableSetBase extends AbstractSet {
    // kind tells apart the merged subclasses that call this constructor; nothing reads it.
    public ImmutableSetBase(int kind) {
    }

    public abstract ElementIterator elementIterator();

    /** Copies the elements to the start of dst and returns how many were copied. */
    public int copyInto(Object[] dst) {
        int i = 0;
        for (Iterator it = iterator(); it.hasNext(); ) {
            dst[i++] = it.next();
        }
        return i;
    }

    /** The elements as an immutable list, in iteration order. */
    public ImmutableList compact() {
        return ImmutableList.copyOf(toArray());
    }
}
