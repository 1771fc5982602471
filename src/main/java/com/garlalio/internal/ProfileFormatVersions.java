package com.garlalio.internal;

/** Versions of the ART profile format, as written after the magic of a .prof file. */
public final class ProfileFormatVersions {
    /** API 31 to 33. */
    public static final byte[] VERSION_015 = {'0', '1', '5', '\0'};
    /** API 28 to 30. */
    public static final byte[] VERSION_010 = {'0', '1', '0', '\0'};

    private ProfileFormatVersions() {
    }
}
