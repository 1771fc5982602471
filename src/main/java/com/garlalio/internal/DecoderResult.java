package com.garlalio.internal;

/** The corrected data codewords of a QR symbol and the text they decode to. */
public final class DecoderResult {
    public final byte[] rawBytes;
    public final String text;

    public DecoderResult(byte[] rawBytes, String text) {
        this.rawBytes = rawBytes;
        this.text = text;
    }
}
