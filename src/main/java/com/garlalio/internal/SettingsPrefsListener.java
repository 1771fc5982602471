/*
 * One listener type with four behaviours chosen by mode, each refreshing part of SettingsActivity
 * when a preference changes. Mode 0 reapplies the root layout, mode 1 repositions the preview
 * handle, and mode 2 refreshes the speed bubble and related settings. Any other mode refreshes the
 * connection status when one of two keys changes.
 */
package com.garlalio.internal;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import com.garlalio.youtube.SettingsActivity;
import com.nghien.carviewapp.duodirect.auto.R;

public final class SettingsPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * 0, 1 and 2 pick the matching case; any other value falls to the status-refresh case.
     */
    public final int mode;
    public final SettingsActivity activity;

    public SettingsPrefsListener(SettingsActivity settingsActivity, int mode) {
        this.mode = mode;
        this.activity = settingsActivity;
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        int i = this.mode;
        SettingsActivity settingsActivity = this.activity;
        switch (i) {
            case 0: {
                String[] keys = SettingsActivity.mediaActionKeys;
                // The layout is skipped once the activity is finishing or destroyed, when its
                // views may be gone.
                if (!settingsActivity.isFinishing() && !settingsActivity.isDestroyed()) {
                    RootLayoutHelper.applyLayout(settingsActivity.findViewById(R.id.settings_root));
                    return;
                }
                return;
            }
            case 1: {
                String[] keys = SettingsActivity.mediaActionKeys;
                FrameLayout frameLayout = (FrameLayout) settingsActivity.findViewById(R.id.speed_bubble_position_preview);
                View handle = settingsActivity.findViewById(R.id.speed_bubble_position_handle);
                // Positioning is posted to the preview frame, so it runs later on the UI thread
                // instead of inside this callback.
                frameLayout.post(new WidgetPositionTask(settingsActivity, frameLayout, handle, 0));
                return;
            }
            case 2: {
                String[] keys = SettingsActivity.mediaActionKeys;
                // The speed bubble is refreshed for every change, whatever the key.
                settingsActivity.refreshSpeedBubble();
                // A null key, as delivered when preferences are cleared on newer Android versions,
                // refreshes these settings too.
                if (key == null || CarViewPrefs.isWazeSettingKey(key)) {
                    settingsActivity.refreshWaze();
                    return;
                }
                return;
            }
            default: {
                String[] keys = SettingsActivity.mediaActionKeys;
                // Comparing from the literal side keeps a null key from throwing; only these two
                // keys trigger a refresh.
                if ("service_connected".equals(key) || "bubble_visible".equals(key)) {
                    settingsActivity.refreshWazeStatus();
                    return;
                }
                return;
            }
        }
    }
}
