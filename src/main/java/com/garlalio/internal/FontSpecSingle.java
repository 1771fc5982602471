package com.garlalio.internal;

/**
 * A font family that a font provider serves: the query, an optional fallback query, the fetch mode
 * (0 blocking), the timeout in ms (-1 none) and a system font family to try first.
 */
public final class FontSpecSingle implements FontFamilyEntry {
    public final FontFile primaryFile;
    public final FontFile fallbackFile;
    public final int fetchMode;
    public final int timeoutMs;
    public final String familyName;

    public FontSpecSingle(FontFile primaryFile, FontFile fallbackFile, int fetchMode, int timeoutMs, String familyName) {
        this.primaryFile = primaryFile;
        this.fallbackFile = fallbackFile;
        this.fetchMode = fetchMode;
        this.timeoutMs = timeoutMs;
        this.familyName = familyName;
    }
}
