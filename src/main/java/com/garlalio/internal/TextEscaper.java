package com.garlalio.internal;

/** C-style escaping of text-format strings: named escapes, and octal for other unprintable bytes. */
public final class TextEscaper {
    /** For each ASCII character, its escape, or null when it is printed as is. */
    public static final String[] ESCAPES = new String[128];

    static {
        for (int c = 0; c < 128; c++) {
            String escaped = escapeBytes(new byte[] {(byte) c});
            ESCAPES[c] = escaped.length() == 1 ? null : escaped;
        }
    }

    private TextEscaper() {}

    public static String escapeBytes(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            switch (b) {
                case 0x07: sb.append("\\a"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case 0x0b: sb.append("\\v"); break;
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                default:
                    if (b >= 0x20 && b < 0x7f) {
                        sb.append((char) b);
                    } else {
                        // Three octal digits of the unsigned byte, e.g. 0xC3 gives \303.
                        sb.append('\\');
                        sb.append((char) ('0' + ((b >>> 6) & 3)));
                        sb.append((char) ('0' + ((b >>> 3) & 7)));
                        sb.append((char) ('0' + (b & 7)));
                    }
            }
        }
        return sb.toString();
    }
}
