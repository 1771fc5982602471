/*
 * An unchecked exception whose only state is the message passed to RuntimeException.
 */
package com.garlalio.internal;

public final class ErrorException extends RuntimeException {
    public ErrorException(String message) {
        super(message);
    }
}
