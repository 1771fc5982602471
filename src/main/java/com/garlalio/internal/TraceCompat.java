/*
 * Reports whether platform tracing is on, returning false below API 29 without calling
 * Trace.isEnabled.
 */
package com.garlalio.internal;

import android.os.Build;
import android.os.Trace;

public abstract class TraceCompat {
    public static boolean isEnabled() {
        return Build.VERSION.SDK_INT >= 29 && Trace.isEnabled();
    }
}
