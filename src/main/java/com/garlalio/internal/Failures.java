/*
 * Static helpers that each throw an unchecked exception; none of them returns normally.
 */
package com.garlalio.internal;

/** Throw helpers: each method throws the exception its name gives. */
public final class Failures {
    private Failures() {}

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void indexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    /**
     * Carries the caller's message, unlike the NullPointerException from a null dereference.
     */
    public static void nullPointer(String message) {
        throw new NullPointerException(message);
    }

    /**
     * The only helper here that takes no message.
     */
    public static void throwClassCast() {
        throw new ClassCastException();
    }
}
