package com.garlalio.internal;

/** The symbol's structure (format, version, segment layout) could not be read. */
public final class QrFormatException extends QrReaderException {
    private static final QrFormatException INSTANCE = new QrFormatException();

    private QrFormatException() {
    }

    public static QrFormatException create() {
        return trackStackTrace ? new QrFormatException() : INSTANCE;
    }
}
