package com.garlalio.internal;

import android.os.Build;
import android.os.ext.SdkExtensions;

public abstract class ApiLevelSupport {
    public static final int NONE;

    static {
        NONE = 0;
        // Every check tests level 30, so all four values reach getExtensionVersion together or none do.
        if (Build.VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(30);
        }
        if (Build.VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(31);
        }
        if (Build.VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(33);
        }
        if (Build.VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(1000000);
        }
    }
}
