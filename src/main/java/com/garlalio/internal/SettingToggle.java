package com.garlalio.internal;

/** A boolean setting that the assistant reads or switches: its label, preference key and value. */
public final class SettingToggle {
    public final int labelRes;
    public final String key;
    public final boolean enabled;

    public SettingToggle(int labelRes, String key, boolean enabled) {
        this.labelRes = labelRes;
        this.key = key;
        this.enabled = enabled;
    }
}
