/*
 * Static wrappers that return their argument unchanged or let Preconditions throw on null or empty
 * input.
 */
package com.garlalio.internal;

import com.google.android.gms.common.internal.Preconditions;

/** Argument checks handed to Play services' Preconditions. */
public final class ArgumentChecks {
    private ArgumentChecks() {}

    public static <T> T checkNotNull(T value) {
        return Preconditions.checkNotNull(value);
    }

    public static String checkNotEmpty(String value, Object message) {
        return Preconditions.checkNotEmpty(value, message);
    }

    /**
     * Same check as checkNotEmpty, but the thrown exception carries no message.
     */
    public static String requireValid(String value) {
        return Preconditions.checkNotEmpty(value);
    }
}
