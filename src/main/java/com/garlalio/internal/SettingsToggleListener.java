/*
 * One checked-change listener shared by several screens, with mode choosing what a toggle does.
 * Mode 0 shows or hides a LinearLayout. Mode 1 enables the DiagnosticsActivity settings and
 * refreshes its status. Any other mode stores a car view preference for DirectFeaturesActivity.
 * target must be the type its mode expects, or the cast throws.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.garlalio.youtube.DiagnosticsActivity;
import com.garlalio.youtube.DirectFeaturesActivity;

public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final KeyEvent.Callback target;

    public SettingsToggleListener(KeyEvent.Callback callback, int i) {
        this.mode = i;
        this.target = callback;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.mode) {
            case 0:
                ((LinearLayout) this.target).setVisibility(z ? 0 : 8);
                break;
            case 1:
                DiagnosticsActivity diagnosticsActivity = (DiagnosticsActivity) this.target;
                diagnosticsActivity.settings.setEnabled(z);
                diagnosticsActivity.refreshStatus();
                break;
            default:
                DirectFeaturesActivity directFeaturesActivity = (DirectFeaturesActivity) this.target;
                // Turning the switch on in caviMode without audio permission skips the save and
                // goes to the permission request instead.
                if (!directFeaturesActivity.caviMode || !z || directFeaturesActivity.hasAudioPermission()) {
                    // caviMode decides which preference key this switch writes.
                    String str = directFeaturesActivity.caviMode ? "voice_assistant_enabled" : "vietmap_speed_widget_aa";
                    CarViewPrefs.getCarviewPreferences(directFeaturesActivity).edit().putBoolean(str, z).apply();
                    if (!directFeaturesActivity.caviMode && z) {
                        SharedPreferences sharedPreferences = directFeaturesActivity.getSharedPreferences("carview_launcher_demo", Context.MODE_PRIVATE);
                        int i = 0;
                        // Enabling the speed widget needs at least one visible speed bubble. The
                        // loop scans slots 0 to 2 and stops at the first visible one; if none is
                        // visible, slot 0 is turned on and its checkbox is checked.
                        while (true) {
                            if (i < 3) {
                                if (!sharedPreferences.getBoolean("speed_bubble_visible_" + i, false)) {
                                    i++;
                                } else {
                                    break;
                                }
                            } else {
                                MathUtil.putBooleanPref(sharedPreferences, "speed_bubble_visible_0", true);
                                CheckBox[] checkBoxArr = directFeaturesActivity.paneCheckBoxes;
                                if (checkBoxArr != null) {
                                    checkBoxArr[0].setChecked(true);
                                }
                                break;
                            }
                        }
                    }
                    // Enabling the voice assistant also turns on voice control; turning it off
                    // leaves voice control unchanged.
                    if (directFeaturesActivity.caviMode && z) {
                        CarViewPrefs.getCarviewPreferences(directFeaturesActivity).edit().putBoolean("voice_control_enabled", true).apply();
                    }
                    directFeaturesActivity.refreshStatus();
                    break;
                } else {
                    // The switch goes back to off while RECORD_AUDIO is requested with request
                    // code 21. The flag records that a request from this toggle is pending.
                    directFeaturesActivity.awaitingAudioPermission = true;
                    directFeaturesActivity.enableSwitch.setChecked(false);
                    directFeaturesActivity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 21);
                    break;
                }
        }
    }
}
