package com.garlalio.internal;

public final class SharedException extends BaseError {
    public static final SharedException SHARED = new SharedException();

    static {
        SHARED.setStackTrace(BaseError.EMPTY_STACK);
    }

    public static SharedException getInstance() {
        // Returns one shared instance with an empty stack trace, unless ALWAYS_NEW is set; then each
        // call gets a fresh instance.
        return BaseError.ALWAYS_NEW ? new SharedException() : SHARED;
    }
}
