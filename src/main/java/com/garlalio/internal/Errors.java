/*
 * Static helpers that end by throwing, so a caller can raise an exception with one call. The
 * methods return void, so the compiler still expects a return or throw after each call. Two of
 * them throw checked security exceptions and declare them.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

/** Throw helpers: each method throws the exception its name gives. */
public final class Errors {
    /**
     * The private constructor means the class is never instantiated; it is used only through its
     * statics.
     */
    private Errors() {}

    /**
     * Throws the same type as illegalState; only the name differs.
     */
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void reject(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalArgument() {
        throw new IllegalArgumentException();
    }

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void generalSecurity(String message) throws GeneralSecurityException {
        throw new GeneralSecurityException(message);
    }

    public static void invalidKey(String message) throws InvalidKeyException {
        throw new InvalidKeyException(message);
    }
}
