/*
 * Shows the main activity's search overlay when the watched view gains focus and removes it when
 * focus is lost.
 */
package com.garlalio.internal;

import android.view.View;

import com.garlalio.youtube.MainActivity;

public final class MainFocusListener implements View.OnFocusChangeListener {

    public final MainActivity activity;

    public MainFocusListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        MainActivity activity = this.activity;
        if (hasFocus) {
            activity.showSearchOverlay();
        }
        if (!hasFocus) {
            activity.removeSearchOverlay();
        }
    }
}
