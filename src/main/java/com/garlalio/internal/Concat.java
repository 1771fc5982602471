/*
 * Joins a prefix and an int's decimal text: prefixed(7, "n") gives "n7".
 */
package com.garlalio.internal;

public final class Concat {
    private Concat() {}

    public static String prefixed(int value, String prefix) {
        return prefix + value;
    }
}
