package com.garlalio.internal;

/** The failure a ResultListener receives beside the header; null when the operation succeeded. */
public final class QuicPayloadException extends Exception {
}
