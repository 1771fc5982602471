package com.garlalio.internal;

/** A codeword block held more errors than its error-correction codewords can repair. */
public final class QrChecksumException extends QrReaderException {
    public static final QrChecksumException INSTANCE = new QrChecksumException();
}
