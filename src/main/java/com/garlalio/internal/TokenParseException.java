package com.garlalio.internal;

/**
 * The claims of a token could not be read.
 */
public final class TokenParseException extends RuntimeException {
    public TokenParseException(Throwable cause) {
        super(cause);
    }
}
