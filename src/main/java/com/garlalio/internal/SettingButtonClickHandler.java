package com.garlalio.internal;

import android.view.View;
import android.widget.Button;

/**
 * A value button of CarBrowserActivity's playback settings: kind 0 opens the video fit menu,
 * kind 1 the video resolution menu; button then shows the chosen value.
 */
public final class SettingButtonClickHandler implements View.OnClickListener {
    public final CarBrowserActivity activity;
    public final Button button;
    public final int kind;

    public SettingButtonClickHandler(CarBrowserActivity activity, Button button, int kind) {
        this.activity = activity;
        this.button = button;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            CarBrowserActivity.forwardShowVideoFitMenu(activity, button, view);
        } else {
            CarBrowserActivity.accessOnQualityButtonClick(activity, button, view);
        }
    }
}
