package com.garlalio.internal;

/** A font family made of font files in the APK's resources. */
public final class FontSpecFamily implements FontFamilyEntry {
    public final FontResourceEntry[] entries;

    public FontSpecFamily(FontResourceEntry[] entries) {
        this.entries = entries;
    }
}
