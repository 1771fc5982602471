package com.garlalio.internal;

import com.garlalio.youtube.MainActivity;

import java.util.function.BooleanSupplier;

/** Whether MainActivity shows a fullscreen view of the YouTube view (kind 0) or of the browser. */
public final class ChromeClientCallback implements BooleanSupplier {
    public final MainActivity activity;
    public final int kind;

    public ChromeClientCallback(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean getAsBoolean() {
        return activity.customView != null && activity.webBrowserMode == (kind != 0);
    }
}
