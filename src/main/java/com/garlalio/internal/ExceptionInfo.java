package com.garlalio.internal;

/** Attached as suppressed to an unhandled coroutine failure; its message names the context. */
public final class ExceptionInfo extends RuntimeException {
    public final transient CoroutineContext context;

    public ExceptionInfo(CoroutineContext context) {
        super(String.valueOf(context));
        this.context = context;
    }
}
