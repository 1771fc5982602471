/*
 * Checks the Base64 and hex encoders against known outputs and checks that an alphabet of the
 * wrong size is refused at construction.
 */
package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ProtoRuntimeTest {
    private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * Encodes the ASCII bytes of text in full, length bytes.length, into a StringBuilder.
     */
    private static String base64(String text) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        StringBuilder out = new StringBuilder();
        new CustomBase64Encoder("base64()", BASE64).encodeTo(out, bytes, bytes.length);
        return out.toString();
    }

    /** Whole 3-byte chunks give 4 characters; a 1- or 2-byte tail is padded with '='. */
    @Test
    public void base64EncodesChunksAndPadsTheTail() throws Exception {
        assertEquals("", base64(""));
        assertEquals("Zg==", base64("f"));
        assertEquals("Zm8=", base64("fo"));
        assertEquals("Zm9v", base64("foo"));
        assertEquals("Zm9vYg==", base64("foob"));
        assertEquals("Zm9vYmFy", base64("foobar"));
    }

    /** Each byte gives its high then its low nibble, unsigned. */
    @Test
    public void hexEncodesEachByteAsTwoDigits() throws Exception {
        HexEncoder hex = new HexEncoder(new EncodingAlphabet("base16()", "0123456789abcdef".toCharArray()));
        StringBuilder out = new StringBuilder();
        // The length 4 limits encoding to the first four bytes, so 0x12 is left out; (byte) 0xAB
        // is negative as a Java byte yet must come out as "ab".
        hex.encodeTo(out, new byte[] {0x00, (byte) 0xAB, 0x7F, (byte) 0xFF, 0x12}, 4);
        assertEquals("00ab7fff", out.toString());
    }

    @Test
    public void alphabetsOfTheWrongSizeAreRejected() {
        try {
            // The first 32 characters of the Base64 alphabet are too few for base64, so the
            // constructor must throw.
            new CustomBase64Encoder("base32", BASE64.substring(0, 32));
            fail("32-character alphabet accepted for base64");
        } catch (IllegalArgumentException expected) {
            // rejected
        }
        try {
            new HexEncoder(new EncodingAlphabet("octal", "01234567".toCharArray()));
            fail("8-character alphabet accepted for hex");
        } catch (IllegalArgumentException expected) {
            // rejected
        }
    }
}
