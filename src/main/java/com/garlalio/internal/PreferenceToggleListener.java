/*
 * Writes a car-app Toggle's new state straight into a boolean preference in the owner screen's
 * prefs. type chooses the key: 0 and 1 select the two media-widget keys, and any other value
 * selects the auto-start key.
 */
package com.garlalio.internal;

import androidx.car.app.model.Toggle;

public final class PreferenceToggleListener implements Toggle.OnCheckedChangeListener {
    public final int type;
    public final SpeedSourceScreen owner;
    public PreferenceToggleListener(SpeedSourceScreen owner, int type) {
        this.type = type;
        this.owner = owner;
    }
    @Override
    public void onCheckedChange(boolean newValue) {
            switch (type) {
                case (0) :
                    MathUtil.putBooleanPref(owner.prefs, "media_widget_keep_bubbles_visible", newValue);
                    break;
                case (1) :
                    MathUtil.putBooleanPref(owner.prefs, "media_widget_hide_song_title", newValue);
                    break;
                default :
                    // Every type other than 0 and 1, for example 2, falls through to this key.
                    MathUtil.putBooleanPref(owner.prefs, "vietmap_auto_start_enabled", newValue);
                    break;
            }
    }
}
