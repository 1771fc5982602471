/*
 * Holds one char and renders it as CharMatcher.is with a backslash-u hex escape.
 */
package com.garlalio.internal;

public final class SingleCharMatcher {
    public final char character;

    public SingleCharMatcher(char c) {
        this.character = c;
    }

    @Override
    public final String toString() {
        char[] cArr = new char[6];
        cArr[0] = '\\';
        cArr[1] = 'u';
        int value = this.character;
        // Fills the four hex digits from the right, one nibble per pass; 'A' (0x41) becomes 0041.
        for (int i = 0; i < 4; i++) {
            cArr[5 - i] = "0123456789ABCDEF".charAt(value & 15);
            value >>= 4;
        }
        return MathUtil.concatAll("CharMatcher.is('", String.copyValueOf(cArr), "')");
    }
}
