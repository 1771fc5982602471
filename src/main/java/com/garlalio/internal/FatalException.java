package com.garlalio.internal;

/** A fault inside the coroutine machinery itself. */
public final class FatalException extends Error {
    public FatalException(String message, Throwable cause) {
        super(message, cause);
    }
}
