package com.garlalio.internal;

/** A suspending function of one argument whose frame is ContinuationWrapper2. */
public interface SuspendFunctionWrapper {
    Object invoke(Object arg, Continuation2 continuation);
}
