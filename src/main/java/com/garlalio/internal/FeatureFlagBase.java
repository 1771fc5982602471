package com.garlalio.internal;

/** A WebView feature that the installed WebView's support glue may offer, by its public and its internal name. */
public abstract class FeatureFlagBase {
    public final int kind;
    public final String name;
    public final String internalName;

    public FeatureFlagBase(int kind, String name, String internalName) {
        this.kind = kind;
        this.name = name;
        this.internalName = internalName;
    }

    /** True when the WebView's glue lists the internal name among its supported features. */
    public boolean isEnabled() {
        for (String feature : ProviderFactoryHolder.provider.getFeatureNames()) {
            if (feature.equals(internalName)) {
                return true;
            }
        }
        return false;
    }
}
