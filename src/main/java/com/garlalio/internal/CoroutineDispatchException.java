package com.garlalio.internal;

/** Wraps what a dispatcher threw while dispatching, so the cause is reported, not the wrapper. */
public final class CoroutineDispatchException extends Exception {
    public final Throwable cause;

    public CoroutineDispatchException(Throwable cause) {
        super(cause);
        this.cause = cause;
    }
}
