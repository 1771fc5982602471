package com.garlalio.internal;

/** A parsed message held a field tag of zero. */
public class InvalidTagException extends ParseIOException {
    public InvalidTagException() {
        super("Protocol message contained an invalid tag (zero).");
    }
}
