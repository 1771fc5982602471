/*
 * Null checks that return their non-null argument and throw NullPointerException on null.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class NullChecks {
    private NullChecks() {}

    public static <T> T checkNotNull(T value) {
        return Objects.requireNonNull(value);
    }

    public static <T> T checkNotNull(T value, String name) {
        return Objects.requireNonNull(value, name);
    }
}
