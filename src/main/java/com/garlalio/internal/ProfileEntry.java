package com.garlalio.internal;

/** The profile data of one dex file of the APK, read from the baseline profile and its metadata. */
public final class ProfileEntry {
}
