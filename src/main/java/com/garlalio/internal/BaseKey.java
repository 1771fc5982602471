package com.garlalio.internal;

/**
 * Common parent of the small value classes (SessionRecord, QuadInts, …); each writes its own
 * equals, hashCode and toString.
 */
public abstract class BaseKey {
    public static String appendSuffix(String value, String suffix) {
        return value + suffix;
    }

    public static String concat(String value, String suffix) {
        return value + suffix;
    }
}
