package com.garlalio.internal;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlalio.youtube.SettingsActivity;

/**
 * Labels a seek bar with its offset value and persists values chosen by the user.
 */
public final class ProgressLabelListener implements SeekBar.OnSeekBarChangeListener {
    public final SettingsActivity activity;
    public final SharedPreferences prefs;
    public final TextView label;
    public final String prefKey;
    public final int baseProgress;
    public final int formatResId;

    /**
     * Creates a progress listener that displays and persists one value.
     *
     * @param activity activity used to resolve the label text
     * @param baseProgress value represented by seek-bar progress zero
     * @param label text view that displays the selected value
     * @param formatResId string resource that formats the label text
     * @param prefs preferences holding the persisted value
     * @param prefKey preference key updated on each user change
     */
    public ProgressLabelListener(SettingsActivity activity, int baseProgress, TextView label, int formatResId, SharedPreferences prefs, String prefKey) {
        this.activity = activity;
        this.label = label;
        this.prefs = prefs;
        this.prefKey = prefKey;
        this.baseProgress = baseProgress;
        this.formatResId = formatResId;
    }

    /**
     * Updates the visible label and persists the value when the user changed it.
     *
     * @param seekBar seek bar whose progress changed
     * @param progress zero-offset progress position
     * @param fromUser whether the change originated from user interaction
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The shown and stored value is progress shifted by baseProgress. For example, with base
        // 50, progress 30 gives 80.
        int percent = progress + baseProgress;
        label.setText(activity.getString(formatResId, percent));
        // Gives accessibility services the same formatted text as the visible label.
        seekBar.setContentDescription(label.getText());
        // Only user changes are persisted. Setting progress in code updates the label but writes
        // nothing back.
        if (fromUser) {
            // apply() writes asynchronously, so a user drag can queue several writes.
            prefs.edit().putInt(prefKey, percent).apply();
        }
    }

    /**
     * Not used; values are saved in {@link #onProgressChanged}.
     *
     * @param seekBar seek bar that starts user tracking
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Not used; values are saved in {@link #onProgressChanged}.
     *
     * @param seekBar seek bar that stops user tracking
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
