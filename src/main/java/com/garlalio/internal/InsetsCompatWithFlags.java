package com.garlalio.internal;

import android.view.View;
import android.view.WindowInsets;

public final class InsetsCompatWithFlags extends InsetsCompat {
    @Override
    public final void copyRootViewBounds(View v) {

    }
    /**
     * Always 0. The static block also calls WindowInsetsCompat.toWindowInsetsCompat with a null
     * view and CONSUMED insets when the class loads.
     */
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
        WindowInsetsCompat.toWindowInsetsCompat(null, WindowInsets.CONSUMED);
    }

    public InsetsCompatWithFlags(WindowInsetsCompat parentInsets, WindowInsets platformInsets) {
        super(parentInsets, platformInsets);
    }
}
