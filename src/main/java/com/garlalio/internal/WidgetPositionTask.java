package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import com.garlalio.youtube.SettingsActivity;

/**
 * Places the settings screen's speed-bubble handle at the saved bubble position (the fractions
 * LayoutOwner stores). Kind 1 runs after the first layout of the screen, kind 0 on later changes;
 * both read the same position.
 */
public final class WidgetPositionTask implements Runnable {
    public final SettingsActivity activity;
    public final FrameLayout preview;
    public final View handle;
    public final int kind;

    public WidgetPositionTask(SettingsActivity activity, FrameLayout preview, View handle, int kind) {
        this.activity = activity;
        this.preview = preview;
        this.handle = handle;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        SharedPreferences prefs = activity.getApplicationContext()
                .getSharedPreferences("vietmap_speed_widget", Context.MODE_PRIVATE);
        // Without a saved position the bubble sits at the top right, as LayoutOwner places it.
        SettingsActivity.positionView(preview, handle,
                prefs.getFloat("position_x", 1f), prefs.getFloat("position_y", 0f));
    }
}
