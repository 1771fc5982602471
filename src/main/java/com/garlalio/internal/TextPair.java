package com.garlalio.internal;

/**
 * Holds two mutable strings with no behaviour; both fields start null.
 */
public final class TextPair {
    public String first;
    public String second;
}
