/*
 * Turns the segments of a QR bit stream back into text. Each method takes the BitSource,
 * positioned at a segment's data, and that segment's character count, reads exactly the bits the
 * count calls for, and appends the characters to the shared result builder. A segment that runs
 * out of bits or holds an out-of-range value throws QrFormatException. The Hanzi, Kanji and byte
 * decoders check the length before reading anything, while the numeric and alphanumeric decoders
 * check per group, so groups decoded before a failure stay appended.
 */
package com.garlalio.internal;

import com.google.zxing.DecodeHintType;
import com.google.zxing.common.BitSource;
import com.google.zxing.common.StringUtils;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/** Decoders for the segments of a QR bit stream, each appending its text to result. */
public final class BitStreamDecoder {
    /**
     * The index is the alphanumeric value; entries 0 to 9 are the digits, so the numeric decoder
     * reuses this table, and its 45 entries bound the valid values.
     */
    public static final char[] ALPHANUMERIC_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:".toCharArray();

    private BitStreamDecoder() {
    }

    /** GB2312 characters, 13 bits each. */
    public static void decodeHanziSegment(BitSource bits, StringBuilder result, int count) throws QrFormatException {
        // Checked up front so nothing is appended for a short segment; a count of 4 needs 52 bits.
        if (count * 13 > bits.available()) {
            throw QrFormatException.create();
        }
        byte[] buffer = new byte[2 * count];
        for (int offset = 0; offset < buffer.length; offset += 2) {
            int twoBytes = bits.readBits(13);
            // The 13-bit value splits into a high byte (value / 0x60) and a low byte (value %
            // 0x60), then shifts into the GB2312 double-byte range: value 0 becomes 0xA1A1, and
            // results from 0x0A00 up get 0xA6A1 added instead.
            int assembled = ((twoBytes / 0x060) << 8) | (twoBytes % 0x060);
            assembled += assembled < 0x00A00 ? 0x0A1A1 : 0x0A6A1;
            buffer[offset] = (byte) (assembled >> 8);
            buffer[offset + 1] = (byte) assembled;
        }
        result.append(new String(buffer, StringUtils.GB2312_CHARSET));
    }

    /** Shift_JIS characters, 13 bits each. */
    public static void decodeKanjiSegment(BitSource bits, StringBuilder result, int count) throws QrFormatException {
        if (count * 13 > bits.available()) {
            throw QrFormatException.create();
        }
        byte[] buffer = new byte[2 * count];
        for (int offset = 0; offset < buffer.length; offset += 2) {
            int twoBytes = bits.readBits(13);
            // Same scheme with base 0xC0: value 0 becomes 0x8140, and results from 0x1F00 up move
            // to the second Shift_JIS range by adding 0xC140.
            int assembled = ((twoBytes / 0x0C0) << 8) | (twoBytes % 0x0C0);
            assembled += assembled < 0x01F00 ? 0x08140 : 0x0C140;
            buffer[offset] = (byte) (assembled >> 8);
            buffer[offset + 1] = (byte) assembled;
        }
        result.append(new String(buffer, StringUtils.SHIFT_JIS_CHARSET));
    }

    /**
     * Raw bytes in the ECI's character set, or in the set guessed from the bytes (and the hints)
     * when no ECI is in effect. The bytes are also kept in byteSegments.
     */
    @SuppressWarnings("unchecked")
    public static void decodeByteSegment(BitSource bits, StringBuilder result, int count, CharacterSetEci eci,
            List<Object> byteSegments, Map<?, ?> hints) throws QrFormatException {
        // Eight bits per byte, checked before any byte is read.
        if (8 * count > bits.available()) {
            throw QrFormatException.create();
        }
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = (byte) bits.readBits(8);
        }
        // An active ECI wins; otherwise zxing guesses from the bytes and the hints, which are cast
        // to zxing's typed hint map.
        Charset charset = eci != null ? eci.charset
                : StringUtils.guessCharset(bytes, (Map<DecodeHintType, ?>) hints);
        result.append(new String(bytes, charset));
        // The raw bytes are kept beside the text, one array per byte segment.
        byteSegments.add(bytes);
    }

    private static char alphanumeric(int value) throws QrFormatException {
        // Rejects 6-bit values of 45 to 63 and 11-bit pairs of 2025 or more, whose first index
        // would be 45 or more.
        if (value >= ALPHANUMERIC_CHARS.length) {
            throw QrFormatException.create();
        }
        return ALPHANUMERIC_CHARS[value];
    }

    /**
     * Pairs of characters in 11 bits, a last odd one in 6. Under FNC1 a '%' stands for the GS
     * separator and "%%" for a literal '%'.
     */
    public static void decodeAlphanumericSegment(BitSource bits, StringBuilder result, int count, boolean fc1InEffect)
            throws QrFormatException {
        int start = result.length();
        for (; count > 1; count -= 2) {
            if (bits.available() < 11) {
                throw QrFormatException.create();
            }
            // A pair is first * 45 + second; 1000 gives indexes 22 and 10, so 'M' then 'A'.
            int pair = bits.readBits(11);
            result.append(alphanumeric(pair / 45)).append(alphanumeric(pair % 45));
        }
        if (count == 1) {
            if (bits.available() < 6) {
                throw QrFormatException.create();
            }
            result.append(alphanumeric(bits.readBits(6)));
        }
        if (fc1InEffect) {
            // Only this segment's text, from start on, is rewritten.
            for (int i = start; i < result.length(); i++) {
                if (result.charAt(i) == '%') {
                    if (i < result.length() - 1 && result.charAt(i + 1) == '%') {
                        // Deleting the second '%' leaves one literal '%' at i, and the loop then
                        // steps past it, so "%%%" becomes '%' followed by GS.
                        result.deleteCharAt(i + 1);
                    } else {
                        result.setCharAt(i, (char) 0x1D);
                    }
                }
            }
        }
    }

    /** Groups of three digits in 10 bits; a last two in 7 bits or a last one in 4. */
    public static void decodeNumericSegment(BitSource bits, StringBuilder result, int count) throws QrFormatException {
        for (; count >= 3; count -= 3) {
            if (bits.available() < 10) {
                throw QrFormatException.create();
            }
            int three = bits.readBits(10);
            // Ten bits reach 1023, but only 000 to 999 are valid triples.
            if (three >= 1000) {
                throw QrFormatException.create();
            }
            // 45 gives '0', '4', '5', so leading zeros in a group are kept.
            result.append(alphanumeric(three / 100)).append(alphanumeric(three / 10 % 10)).append(alphanumeric(three % 10));
        }
        if (count == 2) {
            if (bits.available() < 7) {
                throw QrFormatException.create();
            }
            int two = bits.readBits(7);
            // Seven bits reach 127; only 00 to 99 are valid.
            if (two >= 100) {
                throw QrFormatException.create();
            }
            result.append(alphanumeric(two / 10)).append(alphanumeric(two % 10));
        } else if (count == 1) {
            if (bits.available() < 4) {
                throw QrFormatException.create();
            }
            int digit = bits.readBits(4);
            // Four bits reach 15; only one digit, 0 to 9, is valid.
            if (digit >= 10) {
                throw QrFormatException.create();
            }
            result.append(alphanumeric(digit));
        }
    }
}
