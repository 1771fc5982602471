/*
 * Handles a selection change in a radio group on one of three screens, picked by kind. Kind 0
 * saves whether the watched radio button is now selected as wireless_enabled. When no projection
 * service is running and no head unit is pending, it also resets state to DISCONNECTED, then
 * updates the UI. Kind 1 sets simple mode from the selection, stops the launcher mirror service,
 * cancels one notification and refreshes. Any other kind saves a speed source from the checked id
 * and resyncs a switch.
 */
package com.garlalio.internal;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.garlalio.youtube.DirectDuoActivity;
import com.garlalio.youtube.DirectProjectionService;
import com.garlalio.youtube.LauncherMirrorService;
import com.garlalio.youtube.LauncherSetupActivity;
import com.garlalio.youtube.SettingsActivity;
import com.nghien.carviewapp.duodirect.auto.R;

public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final int kind;
    /**
     * The activity must be the subclass that matches kind. The button is a RadioButton for kinds 0
     * and 1 and a Switch otherwise.
     */
    public final Activity activity;
    public final CompoundButton button;

    public RadioCheckListener(Activity activity, CompoundButton compoundButton, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.button = compoundButton;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        int kind = this.kind;
        boolean checked = false;
        switch (kind) {
            case 0:
                DirectDuoActivity directDuoActivity = (DirectDuoActivity) this.activity;
                RadioButton radioButton = (RadioButton) this.button;
                // One editor collects both writes, so the single apply below stores them together.
                SharedPreferences.Editor editor = directDuoActivity.getPrefs().edit();
                if (checkedId == radioButton.getId()) {
                    checked = true;
                }
                editor.putBoolean("wireless_enabled", checked);
                // A missing pending_head_unit key reads as empty, which counts as nothing pending.
                if (!DirectProjectionService.running && directDuoActivity.getPrefs().getString("pending_head_unit", "").isEmpty()) {
                    editor.putString("state", "DISCONNECTED");
                }
                editor.apply();
                // apply updates the in-memory preferences at once, so updateUi already sees the
                // new values.
                directDuoActivity.updateUi();
                return;
            case 1:
                LauncherSetupActivity launcherSetupActivity = (LauncherSetupActivity) this.activity;
                RadioButton modeButton = (RadioButton) this.button;
                if (checkedId == modeButton.getId()) {
                    checked = true;
                }
                KeyUtils.setSimpleMode(launcherSetupActivity, checked);
                LauncherMirrorService.stopMirrorService(launcherSetupActivity);
                androidx.core.app.NotificationManagerCompat.from(launcherSetupActivity).cancel(19);
                launcherSetupActivity.refreshUi();
                return;
            default:
                SettingsActivity settingsActivity = (SettingsActivity) this.activity;
                Switch speedSwitch = (Switch) this.button;
                String[] mediaKeys = SettingsActivity.mediaActionKeys;
                // Any checked id other than the Waze or WYN button falls back to vietmap.
                String source = "vietmap";
                if (checkedId == R.id.speed_source_waze) {
                    source = "waze";
                } else if (checkedId == R.id.speed_source_wyn) {
                    source = "wyn";
                }
                CarViewPrefs.saveSpeedBubbleSource(settingsActivity, source);
                // The switch is set from the stored widget setting after the source is saved, so
                // it shows the saved result, not the click.
                speedSwitch.setChecked(CarViewPrefs.isVietmapSpeedWidgetAa(settingsActivity));
                settingsActivity.refreshVisibility();
                return;
        }
    }
}
