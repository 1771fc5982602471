/*
 * Opens a single-choice dialog that lists every media action for one gesture, with the current
 * action checked. Picking an action stores its key under this listener's preference key, rebinds
 * the button through the activity and closes the dialog; cancel leaves everything as it was.
 */
package com.garlalio.internal;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.garlalio.youtube.SettingsActivity;

/** Lets the user pick the action of one media-key gesture, saves it and rebinds the button. */
public final class MediaActionClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final SharedPreferences prefs;
    public final String key;
    public final String action;
    public final int gestureRes;
    public final Button button;

    public MediaActionClickListener(SettingsActivity activity, SharedPreferences prefs, String key, String action, int gestureRes, Button button) {
        this.activity = activity;
        this.prefs = prefs;
        this.key = key;
        this.action = action;
        this.gestureRes = gestureRes;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        String[] keys = SettingsActivity.mediaActionKeys;
        String[] labels = new String[keys.length];
        // When the stored action matches no key, the last entry is checked.
        int checked = keys.length - 1;
        for (int i = 0; i < keys.length; i++) {
            // Labels are taken by index, so mediaActionLabels must run parallel to
            // mediaActionKeys.
            labels[i] = activity.getString(SettingsActivity.mediaActionLabels[i]);
            if (keys[i].equals(action)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(gestureRes)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    // apply writes asynchronously; the rebinding below passes keys[which] itself
                    // rather than reading the preference back.
                    prefs.edit().putString(key, keys[which]).apply();
                    // Rebinding shows the new label and gives the button a listener with the new action.
                    activity.bindKeyBinding(prefs, button.getId(), gestureRes, key, keys[which]);
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
