package com.garlalio.internal;

/** An effect that is told when it has finished. */
public interface LazyResource {
    void complete();
}
