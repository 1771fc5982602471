/*
 * Checked exception that carries only a message, passed to Exception.
 */
package com.garlalio.internal;

public final class MalformedDataException extends Exception {
    public MalformedDataException(String message) {
        super(message);
    }
}
