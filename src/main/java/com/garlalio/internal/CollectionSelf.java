package com.garlalio.internal;

import java.util.AbstractList;
import java.util.RandomAccess;

/** Read-only random-access list; AbstractList refuses every change. */
public abstract class CollectionSelf extends AbstractList implements RandomAccess {
    // kind tells apart the merged subclasses that call this constructor; nothing reads it.
    public CollectionSelf(int kind) {
    }
}
