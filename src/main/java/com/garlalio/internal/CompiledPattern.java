package com.garlalio.internal;

import java.util.regex.Pattern;

/**
 * A regular expression used as a split separator.
 */
public final class CompiledPattern {
    public final Pattern pattern;

    public CompiledPattern(Pattern pattern) {
        pattern.getClass();
        this.pattern = pattern;
    }

    @Override
    public String toString() {
        return this.pattern.toString();
    }
}
