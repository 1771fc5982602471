/*
 * Holds static argument checks that delegate to Play services' Preconditions for null and empty
 * values and to Objects.checkIndex for indexes. The generic checks return their argument so they
 * can be used inline.
 */
package com.garlalio.internal;

import com.google.android.gms.common.internal.Preconditions;
import java.util.Objects;

/** Argument checks; Play services' Preconditions and the JDK do the checking. */
public final class Checks {
    private Checks() {}

    public static void checkElementIndex(int index, int size) {
        Objects.checkIndex(index, size);
    }

    public static String checkNotEmpty(String value) {
        return Preconditions.checkNotEmpty(value);
    }

    public static <T> T checkNotNull(T value) {
        return Preconditions.checkNotNull(value);
    }

    public static <T> T notNull(T value) {
        return Preconditions.checkNotNull(value);
    }

    public static <T> T requirePresent(T value) {
        return Preconditions.checkNotNull(value);
    }

    /**
     * Always throws; it never returns normally, and neither does unsupportedType.
     */
    public static void nullValue(String message) {
        throw new NullPointerException(message);
    }

    public static void unsupportedType() {
        throw new IllegalArgumentException();
    }
}
