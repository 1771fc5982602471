package com.garlalio.internal;

import java.util.Iterator;

/** Iterator over a read-only collection: remove() is refused. */
public abstract class ElementIterator implements Iterator {
    // kind tells apart the merged iterator classes that call this constructor; nothing reads it.
    public ElementIterator(int kind) {
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
