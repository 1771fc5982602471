package com.garlalio.internal;

/** A failure that carries a numeric status code besides its message. */
public class StatusCodeException extends Exception {
    public final int statusCode;

    public StatusCodeException(int statusCode) {
        this.statusCode = statusCode;
    }

    public StatusCodeException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
