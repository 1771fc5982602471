package com.garlalio.internal;

/** Stand-in failure for a future whose real failure could not be stored; it has no stack trace. */
public final class FutureFailure extends Throwable {
    public FutureFailure(String message) {
        super(message);
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }
}
