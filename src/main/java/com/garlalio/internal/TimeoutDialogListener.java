/*
 * When its button becomes checked, saves source as the speed bubble's source and refreshes the
 * activity's status.
 */
package com.garlalio.internal;

import android.widget.CompoundButton;

import com.garlalio.youtube.DirectFeaturesActivity;

/** Kind 3: a speed source of DirectFeaturesActivity was chosen; it becomes the bubble's source. */
public final class TimeoutDialogListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final DirectFeaturesActivity activity;
    public final String source;

    public TimeoutDialogListener(int kind, DirectFeaturesActivity activity, String source) {
        this.kind = kind;
        this.activity = activity;
        this.source = source;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Unchecked events do nothing, so the option being deselected never overwrites the saved
        // source.
        if (checked) {
            CarViewPrefs.saveSpeedBubbleSource(activity, source);
            activity.refreshStatus();
        }
    }
}
