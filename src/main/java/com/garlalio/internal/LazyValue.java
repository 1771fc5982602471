package com.garlalio.internal;

/** A value computed at most once, on first read. */
public interface LazyValue {
    Object getValue();
}
