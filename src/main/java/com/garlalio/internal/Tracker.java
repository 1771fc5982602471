/*
 * Holds one static helper that always throws a plain ClassCastException.
 */
package com.garlalio.internal;

public final class Tracker {
    private Tracker() {}

    public static void throwClassCast() {
        throw new ClassCastException();
    }
}
