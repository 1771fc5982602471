/*
 * A switch listener whose kind code decides how the target and extra objects react to a new
 * checked state. Some kinds write preferences directly, others delegate to activities or
 * consumers, and some enable or disable related views. Several kinds skip work while the target's
 * updating or suppress flag is set. The mode-switch kind restores the switch to the real state
 * when the change fails.
 */
package com.garlalio.internal;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.garlalio.youtube.DirectFeaturesActivity;
import com.garlalio.youtube.SettingsActivity;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.function.Consumer;

public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;
    public final Object extra;

    /**
     * Parameters arrive as (kind, target, extra), and onCheckedChanged casts target and extra
     * according to kind.
     */
    public ToggleListener(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean enabled) {
        switch (this.kind) {
            case 0:
                DistanceLinkController distanceLinkController = (DistanceLinkController) this.target;
                Activity activity = (Activity) this.extra;
                // While the controller is updating, the change is ignored entirely and refresh is
                // not called.
                if (distanceLinkController.updating) {
                    break;
                }
                // The setting is written only when it differs from the stored value, but refresh
                // runs after every change that gets this far.
                if (enabled != DistanceTracker.isFollowingDistanceEnabled(activity)) {
                    DistanceTracker.setEnabled(activity, enabled);
                }
                distanceLinkController.refresh();
                break;
            case 1:
                CarBrowserActivity.invokeOnSwitchChanged((CarBrowserActivity) this.target, (String) this.extra, button, enabled);
                break;
            case 2:
                // The button and seek bar follow the switch, so both are usable only while it is
                // on.
                Button button2 = (Button) this.target;
                SeekBar seekBar = (SeekBar) this.extra;
                button2.setEnabled(enabled);
                seekBar.setEnabled(enabled);
                break;
            case 3:
                DirectFeaturesActivity directFeaturesActivity = (DirectFeaturesActivity) this.target;
                String str = (String) this.extra;
                // Only turning the switch on saves this source and refreshes the status; turning
                // it off changes nothing.
                if (enabled) {
                    CarViewPrefs.saveSpeedBubbleSource(directFeaturesActivity, str);
                    directFeaturesActivity.refreshStatus();
                    break;
                }
                break;
            case 4:
                SwitchStateConsumer switchStateConsumer = (SwitchStateConsumer) this.target;
                Consumer consumer = (Consumer) this.extra;
                // The first consumer sees the new state before the second.
                switchStateConsumer.accept(enabled);
                consumer.accept(enabled);
                break;
            case 5:
                MapsGuidanceView mapsGuidanceView = (MapsGuidanceView) this.target;
                CarBrowserActivity carBrowserActivity = (CarBrowserActivity) this.extra;
                // While the view suppresses its listener, the new state is neither saved nor
                // refreshed.
                if (!mapsGuidanceView.suppressListener) {
                    ShareState.setEnabled(carBrowserActivity, enabled);
                    mapsGuidanceView.refreshState();
                    break;
                }
                break;
            case 6:
                ToggleRowBinder toggleRow = (ToggleRowBinder) this.target;
                ActivityCallback activityCallback = (ActivityCallback) this.extra;
                if (!toggleRow.suppressCallbacks) {
                    activityCallback.accept(enabled);
                    break;
                }
                break;
            case 7:
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                String str2 = (String) this.extra;
                String[] strArr = SettingsActivity.mediaActionKeys;
                // The extra string is the preference key, and it is written asynchronously with
                // apply.
                CarViewPrefs.getCarviewPreferences(settingsActivity).edit().putBoolean(str2, enabled).apply();
                break;
            case 8:
                SettingsActivity settingsActivity2 = (SettingsActivity) this.target;
                SharedPreferences sharedPreferences = (SharedPreferences) this.extra;
                String[] strArr2 = SettingsActivity.mediaActionKeys;
                // Saves the state under a fixed key, then refreshes the Waze status.
                sharedPreferences.edit().putBoolean("vietmap_speed_widget_aa", enabled).apply();
                settingsActivity2.refreshWazeStatus();
                break;
            case 9:
                SettingsActivity settingsActivity3 = (SettingsActivity) this.target;
                ServiceFeature serviceFeature = (ServiceFeature) this.extra;
                String[] strArr3 = SettingsActivity.mediaActionKeys;
                // Switching happens only when the requested state differs from the current mode.
                if (enabled != LauncherState.isModeEnabled(settingsActivity3, serviceFeature)) {
                    try {
                        LauncherState.switchMode(settingsActivity3, serviceFeature, enabled);
                        break;
                    } catch (RuntimeException e) {
                        // setChecked fires this listener again when the state changes, but the
                        // restored value then equals the current mode, so the comparison above
                        // makes that call a no-op.
                        button.setChecked(LauncherState.isModeEnabled(settingsActivity3, serviceFeature));
                        Toast.makeText(settingsActivity3, R.string.car_apps_change_failed, Toast.LENGTH_LONG).show();
                        break;
                    }
                }
                break;
            default:
                SharedPreferences sharedPreferences2 = (SharedPreferences) this.target;
                String str3 = (String) this.extra;
                String[] strArr4 = SettingsActivity.mediaActionKeys;
                // Here target is the preferences object and extra is the key.
                MathUtil.putBooleanPref(sharedPreferences2, str3, enabled);
                break;
        }
    }
}
