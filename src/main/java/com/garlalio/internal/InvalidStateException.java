/*
 * IllegalStateException subtype carrying only a message, so handlers for IllegalStateException
 * also catch it.
 */
package com.garlalio.internal;

public final class InvalidStateException extends IllegalStateException {
    public InvalidStateException(String message) {
        super(message);
    }
}
