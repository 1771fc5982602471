package com.garlalio.internal;

import java.io.IOException;

/**
 * Base of the alphabet encoders: subclasses encode whole chunks, this class the padded tail.
 */
public abstract class StandardEncoder {
    public final EncodingAlphabet alphabet;
    public final Character paddingChar;

    public StandardEncoder(EncodingAlphabet alphabet, Character paddingChar) {
        this.alphabet = alphabet;
        this.paddingChar = paddingChar;
    }

    public abstract void encodeTo(StringBuilder target, byte[] bytes, int len) throws IOException;

    /**
     * Encodes the last len (at most one chunk of) bytes starting at off, then pads the chunk.
     */
    public final void encodeRemainder(StringBuilder target, byte[] bytes, int off, int len) {
        if (len > alphabet.bytesPerChunk) {
            throw new IllegalArgumentException();
        }
        long bitBuffer = 0;
        for (int i = 0; i < len; ++i) {
            bitBuffer |= bytes[off + i] & 0xFF;
            bitBuffer <<= 8;
        }
        int bitOffset = (len + 1) * 8 - alphabet.bitsPerChar;
        int bitsProcessed = 0;
        while (bitsProcessed < len * 8) {
            int charIndex = (int) (bitBuffer >>> (bitOffset - bitsProcessed)) & alphabet.mask;
            target.append(alphabet.chars[charIndex]);
            bitsProcessed += alphabet.bitsPerChar;
        }
        if (paddingChar != null) {
            while (bitsProcessed < alphabet.bytesPerChunk * 8) {
                target.append(paddingChar.charValue());
                bitsProcessed += alphabet.bitsPerChar;
            }
        }
    }
}
