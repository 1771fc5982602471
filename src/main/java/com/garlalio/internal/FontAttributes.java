package com.garlalio.internal;

import com.nghien.carviewapp.duodirect.auto.R;

/**
 * The attributes of a font-family XML and of its font elements, at the positions that
 * CarViewHelpers3.parseFontFamily reads: android's first, then the app's by name, which is
 * ascending id order as obtainAttributes requires when ids follow the names (aapt2).
 */
public final class FontAttributes {
    public static final int[] FAMILY_ATTRS = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts,
            R.attr.fontProviderFallbackQuery, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout,
            R.attr.fontProviderPackage, R.attr.fontProviderQuery, R.attr.fontProviderSystemFontFamily};
    public static final int[] FONT_ATTRS = {android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle,
            android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, R.attr.font, R.attr.fontStyle,
            R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex};

    private FontAttributes() {
    }
}
