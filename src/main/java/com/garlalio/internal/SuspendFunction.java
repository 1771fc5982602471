package com.garlalio.internal;

/**
 * A cold stream of values: invoke runs it and hands each value to the collector's emit. It returns
 * CoroutineSuspendMarker.COROUTINE_SUSPENDED when it suspends and resumes continuation later.
 */
public interface SuspendFunction {
    Object invoke(ContinuationManager collector, Continuation2 continuation);
}
