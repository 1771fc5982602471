/*
 * Re-exposes a set of CipherStrings constants under this class and reads one protocol string from
 * a DataInputStream. readBoundedString reads a big-endian unsigned 16-bit length, then exactly
 * that many bytes. It accepts the result only if the length is between 1 and maxLen and every byte
 * is in the range 32 to 126. Any other input goes to ErrorReporter.fail; if that call returns, the
 * method yields null.
 */
package com.garlalio.internal;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * String constants and validation of length-prefixed, printable ASCII
 * protocol fields.
 */
public abstract class ProtocolUtils {

    /**
     * Each constant here copies the field with the same name from CipherStrings, so callers can
     * reach the values through this class.
     */
    public static final String decryptedText87 = CipherStrings.decryptedText87;

    public static final String decryptedText88 = CipherStrings.decryptedText88;

    public static final String decryptedText89 = CipherStrings.decryptedText89;

    public static final String decryptedText90 = CipherStrings.decryptedText90;

    public static final String decryptedText78 = CipherStrings.decryptedText78;

    public static final String decryptedText80 = CipherStrings.decryptedText80;

    public static final String decryptedText79 = CipherStrings.decryptedText79;

    public static final String decryptedText81 = CipherStrings.decryptedText81;

    public static final String decryptedText82 = CipherStrings.decryptedText82;

    public static final String decryptedText83 = CipherStrings.decryptedText83;

    public static final String decryptedText84 = CipherStrings.decryptedText84;

    public static final String decryptedText73 = CipherStrings.decryptedText73;

    public static final String decryptedText75 = CipherStrings.decryptedText75;

    public static final String decryptedText74 = CipherStrings.decryptedText74;

    public static final String decryptedText76 = CipherStrings.decryptedText76;

    public static final String decryptedText77 = CipherStrings.decryptedText77;

    public static final String decryptedText91 = CipherStrings.decryptedText91;

    public static final String decryptedText92 = CipherStrings.decryptedText92;

    public static String readBoundedString(DataInputStream in, int maxLen) throws IOException {
        // The length is unsigned, so it ranges from 0 to 65535 and is never negative.
        int len = in.readUnsignedShort();
        // An empty field is rejected like an oversized one. For example, with maxLen 64 a length
        // of 0 or 65 fails, and a length of 64 passes.
        if (len == 0 || len > maxLen) {
            ErrorReporter.fail("Invalid protocol field");
            return null;
        }
        byte[] data = new byte[len];
        int i = 0;
        // readFully blocks until all len bytes arrive and throws EOFException if the stream ends
        // first, so a short field never reaches the check.
        in.readFully(data);
        while (i < len) {
            int b = data[i] & 0xFF;
            // Control bytes, DEL and any byte of 128 or above fail. For example, "a\tb" fails at
            // the tab, which is 9.
            if (b < 32 || b > 126) {
                ErrorReporter.fail("Invalid protocol field");
                return null;
            }
            i++;
        }
        return new String(data, StandardCharsets.US_ASCII);
    }
}
