package com.garlalio.internal;

import android.util.Log;

/**
 * report, reportError and warn log the problem and return, so the caller goes on with its
 * fallback value; fail, throwError and throwState throw.
 */
public final class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {}

    public static void report(String message) {
        Log.e(TAG, message);
    }

    public static void reportError(String message) {
        Log.e(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwError(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwState(Object state, String prefix) {
        throw new IllegalStateException(prefix + state);
    }
}
