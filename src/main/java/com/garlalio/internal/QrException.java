package com.garlalio.internal;

/** A failure to parse a text, carrying the text in its message. */
public class QrException extends IllegalArgumentException {
    public QrException(String message, CharSequence text) {
        super(message + ": " + text);
    }
}
