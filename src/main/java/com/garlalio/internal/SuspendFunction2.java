package com.garlalio.internal;

/** A suspending function of one argument whose frame is SuspendContinuation5. */
public interface SuspendFunction2 {
    Object invoke(Object arg, Continuation2 continuation);
}
