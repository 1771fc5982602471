package com.garlalio.internal;

/** A settings view that re-reads its values, e.g. after the app language changed. */
public interface SettingsPanel {
    void refresh();
}
