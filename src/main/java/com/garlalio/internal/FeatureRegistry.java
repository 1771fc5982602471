package com.garlalio.internal;

/** The WebView features the app asks about by name; loading this class registers them in FeatureFlag.ALL. */
public final class FeatureRegistry {
    public static final FeatureEntry DEFAULT_ENTRY =
            new FeatureEntry("DOCUMENT_START_SCRIPT", "DOCUMENT_START_SCRIPT:1", FeatureEntry.NO_FRAMEWORK);
    public static final FeatureEntry MULTI_PROCESS =
            new FeatureEntry("MULTI_PROCESS", "MULTI_PROCESS_QUERY", FeatureEntry.NO_FRAMEWORK);
    public static final FeatureEntry MULTI_PROFILE =
            new FeatureEntry("MULTI_PROFILE", "MULTI_PROFILE", FeatureEntry.NO_FRAMEWORK);
    public static final FeatureEntry SAVE_STATE =
            new FeatureEntry("SAVE_STATE", "SAVE_STATE", FeatureEntry.NO_FRAMEWORK);

    private FeatureRegistry() {
    }
}
