package com.garlalio.internal;

import java.util.HashSet;
import java.util.Set;

/**
 * A WebView feature that the platform's own WebView API may offer, or else the installed WebView's
 * support glue (isEnabled). Each feature made registers itself in ALL, where
 * CarViewHelpers3.isFeatureSupported looks features up by name.
 */
public abstract class FeatureFlag extends FeatureFlagBase {
    public static final Set<FeatureFlag> ALL = new HashSet<>();

    public FeatureFlag(String name, String internalName) {
        super(0, name, internalName);
        ALL.add(this);
    }

    /** True when the platform's WebView API has the feature itself. */
    public abstract boolean isAlgorithmicDarkeningSupported();
}
