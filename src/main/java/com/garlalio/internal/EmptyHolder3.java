package com.garlalio.internal;

public abstract class EmptyHolder3 {
    public static final IndexedSource EMPTY = new IndexedSource(0);
}
