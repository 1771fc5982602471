package com.garlalio.internal;

import android.os.Build;

/** A WebView feature that the platform offers from API level sinceSdk on (NO_FRAMEWORK: only the glue). */
public final class FeatureEntry extends FeatureFlag {
    public static final int NO_FRAMEWORK = Integer.MAX_VALUE;

    public final int sinceSdk;

    public FeatureEntry(String name, String internalName, int sinceSdk) {
        super(name, internalName);
        this.sinceSdk = sinceSdk;
    }

    @Override
    public boolean isAlgorithmicDarkeningSupported() {
        return Build.VERSION.SDK_INT >= sinceSdk;
    }
}
