package com.garlalio.internal;

public final class StacklessException extends ThrowableBase {
    public static final StacklessException INSTANCE = new StacklessException();

    static {
        INSTANCE.setStackTrace(ThrowableBase.EMPTY_STACK_TRACE);
    }
}
