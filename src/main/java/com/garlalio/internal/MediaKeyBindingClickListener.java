/*
 * Handles a choice in the media-key binding dialog. It saves the chosen action key under this
 * button's preference key, relabels the button with the action's label and closes the dialog.
 */
package com.garlalio.internal;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Button;

import com.garlalio.youtube.SettingsActivity;
import com.nghien.carviewapp.duodirect.auto.R;

public final class MediaKeyBindingClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final SharedPreferences preferences;
    public final String preferenceKey;
    public final Button button;
    public final int labelResId;

    public MediaKeyBindingClickListener(SettingsActivity settingsActivity, SharedPreferences sharedPreferences, String str, Button button, int i) {
        this.activity = settingsActivity;
        this.preferences = sharedPreferences;
        this.preferenceKey = str;
        this.button = button;
        this.labelResId = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SettingsActivity settingsActivity = this.activity;
        SharedPreferences sharedPreferences = this.preferences;
        String str = this.preferenceKey;
        Button button = this.button;
        int i2 = this.labelResId;
        // The clicked item's position is used directly as an index into mediaActionKeys, so the
        // dialog items must be in the same order.
        String str2 = SettingsActivity.mediaActionKeys[i];
        // apply() writes to disk asynchronously. The label below does not depend on the write
        // finishing.
        sharedPreferences.edit().putString(str, str2).apply();
        int i3 = 0;
        // Finds the key's index among the first six entries to pick its label. If no entry
        // matches, index 5 is used, so the last label is the fallback.
        while (true) {
            if (i3 >= 6) {
                i3 = 5;
                break;
            } else if (SettingsActivity.mediaActionKeys[i3].equals(str2)) {
                break;
            } else {
                i3++;
            }
        }
        // Formats the value string from the binding's own label (labelResId) and the chosen
        // action's label.
        button.setText(settingsActivity.getString(R.string.media_key_binding_value, settingsActivity.getString(i2), settingsActivity.getString(SettingsActivity.mediaActionLabels[i3])));
        dialogInterface.dismiss();
    }
}
