package com.garlalio.internal;

/** Takes the elements of a flow one at a time. */
public interface AtomicFunction {
    void emit(Object value) throws Throwable;
}
