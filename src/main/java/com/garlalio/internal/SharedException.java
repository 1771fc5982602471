package com.garlalio.internal;

public final class SharedException extends BaseError {
    public static final SharedException SHARED = new SharedException();

    static {
        SHARED.setStackTrace(BaseError.EMPTY_STACK_TRACE);
    }

    public static SharedException getInstance() {
        // Returns one shared instance with an empty stack trace, unless DEBUG is set; then each
        // call gets a fresh instance.
        return BaseError.DEBUG ? new SharedException() : SHARED;
    }
}
