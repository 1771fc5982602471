package com.garlalio.internal;

import android.view.WindowInsets;

/** Insets of API 29, which the platform reads per type (system gestures, tappable elements). */
public class InsetsCompat extends InsetsImplLegacy {
    public InsetsCompat(WindowInsetsCompat host, WindowInsets platformInsets) {
        super(host, platformInsets);
    }
}
