package com.garlalio.internal;

/** A failure of a data operation, with its message. */
public class DataException extends Exception {
    public DataException(String message) {
        super(message);
    }
}
