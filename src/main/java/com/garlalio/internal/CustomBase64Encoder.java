/*
 * Base64-style encoder over a caller-supplied 64-character alphabet, padded with '='. It packs
 * each 3-byte group into 24 bits, emits four alphabet characters, and passes any 1 or 2 leftover
 * bytes to encodeRemainder.
 */
package com.garlalio.internal;

import java.io.IOException;

public final class CustomBase64Encoder extends StandardEncoder {
    public CustomBase64Encoder(String name, String chars) {
        super(new EncodingAlphabet(name, chars.toCharArray()), Character.valueOf('='));
        // Checked after the super call, so the alphabet object is built before the length is
        // validated. Any length other than 64 is rejected.
        if (chars.length() != 64) {
            ErrorThrower.throwIllegalArgument();
            throw null;
        }
    }

    @Override
    public final void encodeTo(StringBuilder sb, byte[] bytes, int i) throws IOException {
        CheckUtils.checkBounds(0, i, bytes.length);
        int offset = 0;
        for (int remaining = i; remaining >= 3; remaining -= 3) {
            // Example: bytes 0x4D 0x61 0x6E give bits 0x4D616E, which split into the 6-bit indices
            // 19, 22, 5 and 46.
            int bits = (bytes[offset + 2] & 255) | ((bytes[offset + 1] & 255) << 8) | ((bytes[offset] & 255) << 16);
            char[] leadTable = this.alphabet.chars;
            char[] table = this.alphabet.chars;
            sb.append(leadTable[bits >>> 18]);
            sb.append(table[(bits >>> 12) & 63]);
            sb.append(table[(bits >>> 6) & 63]);
            sb.append(table[bits & 63]);
            offset += 3;
        }
        // Only reached with 1 or 2 bytes left, because the loop consumes every full 3-byte group.
        if (offset < i) {
            encodeRemainder(sb, bytes, offset, i - offset);
        }
    }
}
