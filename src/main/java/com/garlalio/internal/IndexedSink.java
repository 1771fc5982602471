package com.garlalio.internal;

/** Receives values one by one, each with its index. */
public interface IndexedSink {
    void accept(int index, Object value);
}
