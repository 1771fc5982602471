package com.garlalio.internal;

import android.view.View;
import android.view.WindowInsets;

public final class InsetsCompatWithFlags extends InsetsCompat {
    @Override
    public final void onViewAttached(View v) {

    }
    /**
     * Always 0. The static block also calls InsetsHolder.fromView with a null view and CONSUMED
     * insets when the class loads.
     */
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
        InsetsHolder.fromView(null, WindowInsets.CONSUMED);
    }

    public InsetsCompatWithFlags(InsetsHolder parentInsets, WindowInsets platformInsets) {
        super(parentInsets, platformInsets);
    }
}
