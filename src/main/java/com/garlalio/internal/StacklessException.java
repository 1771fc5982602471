/*
 * Shared singleton error whose stack trace is replaced with BaseError.EMPTY_STACK at class load.
 */
package com.garlalio.internal;

public final class StacklessException extends BaseError {
    public static final StacklessException INSTANCE = new StacklessException();

    static {
        INSTANCE.setStackTrace(BaseError.EMPTY_STACK);
    }
}
