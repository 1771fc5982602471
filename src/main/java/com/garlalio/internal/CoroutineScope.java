package com.garlalio.internal;

/** Receives the values of a flow, one emit call per value; emit may suspend. */
public interface CoroutineScope {
    Object emit(Object value, Continuation2 continuation);
}
