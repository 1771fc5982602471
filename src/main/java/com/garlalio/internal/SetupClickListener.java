/*
 * Runs one of the launcher setup screen's actions, picked by kind when run is called. Some actions
 * start a screen or service call directly. Others go through explain, which shows a dialog whose
 * positive button hands positiveAction to a SetupDialogClickListener, or shows a plain OK button
 * when positive is 0. Settings screens open through openSettings, which falls back to this app's
 * details page when the requested screen cannot start.
 */
package com.garlalio.internal;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import com.garlalio.youtube.LauncherMirrorService;
import com.garlalio.youtube.LauncherMirrorTouchService;
import com.garlalio.youtube.LauncherSetupActivity;
import com.garlalio.youtube.SettingsActivity;
import com.nghien.carviewapp.duodirect.auto.R;

/**
 * The buttons of the launcher setup screen: 0 start the chosen app (sharing first), 1 touch
 * control, 2 split-screen guide, 3 notification settings, 4 start/stop sharing or advanced mode,
 * 5 battery settings, 6 speed bubble settings, 7 app settings (language), 8 banking apps note,
 * 9 instructions.
 */
public final class SetupClickListener implements Runnable {
    public final LauncherSetupActivity activity;
    public final int kind;

    public SetupClickListener(LauncherSetupActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /**
     * The arguments are string resource ids; a positive of 0 makes an information-only dialog, and
     * positiveAction is then ignored.
     */
    private void explain(int title, int message, int positive, int positiveAction) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
        if (positive != 0) {
            dialog.setPositiveButton(positive, new SetupDialogClickListener(activity, positiveAction))
                    .setNegativeButton(android.R.string.cancel, null);
        } else {
            dialog.setPositiveButton(android.R.string.ok, null);
        }
        dialog.show();
    }

    private void openSettings(Intent intent) {
        // The fallback's own result is ignored, so when both screens fail to start nothing is
        // shown.
        if (!SettingsLauncher.tryStart(activity, intent)) SettingsLauncher.openAppDetails(activity);
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                if (LauncherMirrorService.isRunning()) {
                    activity.openMirrorStartApp();
                } else {
                    // refreshUi opens the app once sharing has started.
                    activity.startScreenCapture();
                }
                return;
            case 1:
                // When the touch service instance is already set, the tap does nothing; otherwise
                // the dialog's button passes action 0.
                if (LauncherMirrorTouchService.instance == null) {
                    explain(R.string.duo_touch_name, R.string.duo_touch_needed, R.string.launcher_system_settings, 0);
                }
                return;
            case 2:
                explain(R.string.duo_split_guide, R.string.duo_split_guide_text, R.string.launcher_open_carview, 1);
                return;
            case 3:
                openSettings(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
                return;
            case 4:
                // Only in simple mode with sharing running does this button stop sharing, and
                // refreshUi then redraws the screen; in every other case it calls
                // startScreenCapture.
                if (KeyUtils.isSimpleMode(activity) && LauncherMirrorService.isRunning()) {
                    LauncherMirrorService.stopMirrorService(activity);
                    activity.refreshUi();
                } else {
                    activity.startScreenCapture();
                }
                return;
            case 5:
                openSettings(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                return;
            case 6:
                // The extra asks SettingsActivity to open its speed bubble section.
                activity.startActivity(new Intent(activity, SettingsActivity.class).putExtra("open_speed_bubble", true));
                return;
            case 7:
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                return;
            case 8:
                explain(R.string.duo_bank_title, R.string.duo_bank_text, 0, 0);
                return;
            // Kind 9, and any value outside 0 to 8, shows the instructions.
            default:
                explain(R.string.duo_instructions, R.string.duo_instructions_text, 0, 0);
        }
    }
}
