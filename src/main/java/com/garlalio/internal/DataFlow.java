package com.garlalio.internal;

/** A cold stream: collect runs it and hands each value to the collector. */
public interface DataFlow {
    Object collect(ContinuationManager collector, Continuation2 continuation);
}
