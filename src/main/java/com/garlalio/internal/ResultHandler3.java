package com.garlalio.internal;

/** An iterator of a SafeIterableMap, told of each node before the map unlinks it. */
public abstract class ResultHandler3 {
    public abstract void onResult(MapEntryNode node);
}
