package com.garlalio.internal;

import android.os.Trace;

public abstract class TraceCompat {
    /**
     * Trace.isEnabled exists only from API level 29 onward.
     */
    public static boolean isEnabled() {
        return Trace.isEnabled();
    }
}
