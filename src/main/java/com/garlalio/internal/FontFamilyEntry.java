package com.garlalio.internal;

/** A font family read from an XML font resource: fonts from a provider, or font files in the APK. */
public interface FontFamilyEntry {
}
