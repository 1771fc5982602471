/*
 * Stores a launcher pane's speed-bubble switch state in shared preferences each time the switch
 * flips.
 */
package com.garlalio.internal;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.garlalio.youtube.DirectFeaturesActivity;

/** Shows or hides the speed bubble of one launcher pane ("speed_bubble_visible_" + pane). */
public final class SpeedBubbleToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final DirectFeaturesActivity activity;
    public final SharedPreferences prefs;
    public final int pane;

    public SpeedBubbleToggleListener(DirectFeaturesActivity activity, SharedPreferences prefs, int pane) {
        this.activity = activity;
        this.prefs = prefs;
        this.pane = pane;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // The key carries the pane number, so pane 2 writes speed_bubble_visible_2 and no two
        // panes share a setting; nothing is redrawn here.
        MathUtil.putBooleanPref(prefs, "speed_bubble_visible_" + pane, checked);
    }
}
