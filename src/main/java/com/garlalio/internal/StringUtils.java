/*
 * nullIfEmpty maps both null and the empty string to null and returns any other string unchanged.
 */
package com.garlalio.internal;

import android.text.TextUtils;

import java.util.regex.Pattern;

public abstract class StringUtils {

    public static final int DEFAULT_MODE = 0;

    static {
        Pattern.compile("\\$\\{(.*?)\\}"); // ${name}
    }

    public static String nullIfEmpty(String str) {
        return TextUtils.isEmpty(str) ? null : str;
    }
}
