package com.garlalio.internal;

/** Undoes a registration (a handler, a timeout) when it is no longer needed. */
public interface DisposableHandle {
    void dispose();
}
