package com.garlalio.internal;

import android.os.Build;

public abstract class ApiLevelSupport {
    public static final int NONE;

    static {
        NONE = 0;
        // Every check tests level 30, so all four values reach c together or none do.
        if (Build.VERSION.SDK_INT >= 30) {
            SdkFeatureFlags.c(30);
        }
        if (Build.VERSION.SDK_INT >= 30) {
            SdkFeatureFlags.c(31);
        }
        if (Build.VERSION.SDK_INT >= 30) {
            SdkFeatureFlags.c(33);
        }
        if (Build.VERSION.SDK_INT >= 30) {
            SdkFeatureFlags.c(1000000);
        }
    }
}
