package com.garlalio.internal;

/**
 * Thrown when a message is built while required fields are unset.
 */
public final class MissingFieldsException2 extends RuntimeException {
    public MissingFieldsException2() {
        super("Message was missing required fields.  (Lite runtime could not determine which fields were missing).");
    }
}
