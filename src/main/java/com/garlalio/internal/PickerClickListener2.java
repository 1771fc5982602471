/*
 * Applies one choice from a settings dialog. Mode 0 stores a video quality string and rewrites the
 * button label. Any other mode stores a fit-mode index and lets SettingsActivity update the
 * button. Both paths then dismiss the dialog.
 */
package com.garlalio.internal;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Button;

import com.garlalio.youtube.SettingsActivity;
import com.nghien.carviewapp.duodirect.auto.R;

/**
 * Handles a choice in the video quality dialog (first constructor) or the video fit dialog
 * (second constructor): stores it and updates the button's text.
 */
public final class PickerClickListener2 implements DialogInterface.OnClickListener {

    public final SharedPreferences prefs;

    public final SettingsActivity activity;

    public final Button button;

    /**
     * Set by the constructor, 0 for quality and 1 for fit mode; onClick treats any nonzero value
     * as fit mode.
     */
    public final int mode;

    public PickerClickListener2(SettingsActivity activity, String[] items, SharedPreferences prefs, Button button) {
        this.mode = 0;
        this.activity = activity;
        this.prefs = prefs;
        this.button = button;
    }

    public PickerClickListener2(SettingsActivity activity, SharedPreferences prefs, Button button) {
        this.mode = 1;
        this.activity = activity;
        this.prefs = prefs;
        this.button = button;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int mode = this.mode;
        Button button = this.button;
        SharedPreferences prefs = this.prefs;
        SettingsActivity activity = this.activity;
        switch (mode) {
            case 0: {
                Object[] args = new Object[2];
                String[] qualities = KeyUtils.QUALITY_HEIGHTS;
                String[] choices = SettingsActivity.mediaActionKeys;
                // which indexes KeyUtils.QUALITY_HEIGHTS, so the dialog's items must follow that
                // array's order and length; a larger index throws.
                String quality = qualities[which];
                // apply updates memory at once and writes to disk in the background, so the label
                // update does not wait for the write.
                prefs.edit().putString("youtube_video_quality", quality).apply();
                args[0] = activity.getString(R.string.video_resolution);
                args[1] = activity.formatQuality(quality);
                // The label comes from the setting_value resource with two arguments: the
                // setting's name and formatQuality's text for the stored value.
                button.setText(activity.getString(R.string.setting_value, args));
                dialog.dismiss();
                return;
            }
            default: {
                String[] choices = SettingsActivity.mediaActionKeys;
                // The raw item index is stored as an int, so reordering the fit choices would
                // change what already-stored values mean.
                prefs.edit().putInt("youtube_video_fit_mode", which).apply();
                activity.bindVideoFit(button, which);
                dialog.dismiss();
                return;
            }
        }
    }
}
