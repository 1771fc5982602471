package com.garlalio.internal;

/** A wrapping store's transform as handed to the store it wraps: runs the caller's transform. */
public final class TransformCall implements SuspendFunction {
    public final SuspendFunction transform;
    public final Continuation2 completion;

    public TransformCall(SuspendFunction transform, Continuation2 completion) {
        this.transform = transform;
        this.completion = completion;
    }

    @Override
    public Object invoke(ContinuationManager collector, Continuation2 continuation) {
        return transform.invoke(collector, continuation);
    }
}
