package com.garlalio.internal;

import android.view.View;

/**
 * The browser's desktop/mobile button: stores the other mode in "desktop_mode"; the presentation
 * applies it when the preference change arrives.
 */
public final class DesktopToggleListener implements View.OnClickListener {
    public final BrowserController presentation;
    public final boolean desktop;

    public DesktopToggleListener(BrowserController presentation, boolean desktop) {
        this.presentation = presentation;
        this.desktop = desktop;
    }

    @Override
    public void onClick(View v) {
        presentation.prefs.edit().putBoolean("desktop_mode", !desktop).apply();
    }
}
