/*
 * Counts the bytes a string needs in UTF-8 and holds one shared coder that is chosen once, when
 * the class loads.
 */
package com.garlalio.internal;

public abstract class Utf8Utils {
    /**
     * UnsafeCoder(1) is used only when unsafe array and memory access are both available and not
     * restricted; otherwise UnsafeCoder(0).
     */
    public static final AndroidUtil CODER = UnsafeAccess.unsafeArraysAvailable && UnsafeAccess.unsafeMemoryAvailable && !UnsafeAccess.isRestricted() ? new UnsafeCoder(1) : new UnsafeCoder(0);

    // Number of bytes the string takes in UTF-8; a surrogate pair counts as four bytes.
    public static int utf8Length(String str) {
        int utf16Length = str.length();
        int extraBytes = 0;
        int index;
        // A leading ASCII run costs one byte per char, which the starting total already counts.
        for (index = 0; index < utf16Length && str.charAt(index) < '\u0080'; index++) {
        }
        int utf8Length = utf16Length;
        while (index < utf16Length) {
            char ch = str.charAt(index);
            if (ch < '\u0800') {
                // (127 - ch) >>> 31 is 1 exactly when ch exceeds 127, adding the second byte of a
                // two-byte char.
                utf8Length += (127 - ch) >>> 31;
                index++;
                continue;
            }
            int totalLength = str.length();
            for (; index < totalLength; index++) {
                char current = str.charAt(index);
                if (current < '\u0800') {
                    extraBytes += (127 - current) >>> 31;
                } else {
                    extraBytes += 2;
                    if ('\ud800' <= current && current <= '\udfff') {
                        // A valid high-low pair forms a code point of at least 65536; a lower
                        // value means a lone surrogate. The pair is counted as two chars plus 2,
                        // giving 4, and its second char is skipped.
                        if (Character.codePointAt(str, index) < 65536) {
                            throw new UnpairedSurrogateException(index, totalLength);
                        }
                        index++;
                    }
                }
            }
            utf8Length += extraBytes;
            break;
        }
        // Only int overflow can push the total below the char count; adding 2^32 recovers the true
        // size for the message. Example: "é€" gives 2 + 1 + 2 = 5.
        if (utf8Length < utf16Length) {
            throw new IllegalArgumentException("UTF-8 length does not fit in int: " + (utf8Length + 4294967296L));
        }
        return utf8Length;
    }
}
