package com.garlalio.internal;

/**
 * Base of the QR decoding failures. They are thrown from shared instances that carry no stack
 * trace unless trackStackTrace is set, because a failed read is routine and the mirror retry
 * throws several per image.
 */
public abstract class QrReaderException extends Exception {
    public static boolean trackStackTrace;

    QrReaderException() {
        super(null, null, false, trackStackTrace);
    }
}
