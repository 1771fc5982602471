package com.garlalio.internal;

/**
 * Base of the app's record-like value classes (TimestampedKey), also holding the string joins
 * that build preference keys and labels.
 */
public abstract class DecodeHints {
    /** The preference key for one field of a stored item, e.g. "bubble" + "_x". */
    public static String prefKey(String base, String suffix) {
        return base + suffix;
    }

    /** A value with its unit appended, e.g. "720" + "p". */
    public static String appendSuffix(String value, String suffix) {
        return value + suffix;
    }
}
