package com.garlalio.internal;

/** A suspending action on one value. */
public interface SuspendHandler {
    Object handle(Continuation2 continuation, Object value);
}
