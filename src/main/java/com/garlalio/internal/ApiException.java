package com.garlalio.internal;

/**
 * A backend response that could not be read, such as a body that is not the expected JSON.
 */
public final class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
