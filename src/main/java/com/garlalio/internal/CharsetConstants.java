/*
 * Resolves the SJIS, GB2312 and EUC_JP charsets once at class load. Any charset the runtime lacks
 * is stored as null. It also records whether the platform default charset is one of the Japanese
 * encodings.
 */
package com.garlalio.internal;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public abstract class CharsetConstants {
    public static final Charset DEFAULT_CHARSET = Charset.defaultCharset();
    public static final Charset GB2312;
    /**
     * True when the default charset is SJIS or EUC_JP.
     */
    public static final boolean isDefaultCompatible;
    public static final Charset SJIS;

    static {
        Charset sjis;
        Charset gb2312;
        Charset eucjp;
        try {
            sjis = Charset.forName("SJIS");
        } catch (UnsupportedCharsetException e) {
            sjis = null;
        }
        SJIS = sjis;
        try {
            gb2312 = Charset.forName("GB2312");
        } catch (UnsupportedCharsetException e2) {
            gb2312 = null;
        }
        GB2312 = gb2312;
        try {
            eucjp = Charset.forName("EUC_JP");
        } catch (UnsupportedCharsetException e3) {
            eucjp = null;
        }
        // EUC_JP is looked up only for this test and is not kept. A null lookup makes its side of
        // the test false.
        isDefaultCompatible = (sjis != null && sjis.equals(DEFAULT_CHARSET)) || (eucjp != null && eucjp.equals(DEFAULT_CHARSET));
    }
}
