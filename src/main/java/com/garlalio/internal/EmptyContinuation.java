package com.garlalio.internal;

/** Stands where an intercepted continuation was released: nothing may resume it any more. */
public final class EmptyContinuation implements Continuation2 {
    public static final EmptyContinuation COMPLETED = new EmptyContinuation();

    private EmptyContinuation() {
    }

    @Override
    public CoroutineContext getContext() {
        throw new IllegalStateException("This continuation is already complete");
    }

    @Override
    public void resumeWith(Object result) {
        throw new IllegalStateException("This continuation is already complete");
    }

    @Override
    public String toString() {
        return "This continuation is already complete";
    }
}
