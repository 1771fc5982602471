/*
 * Runs one setup-screen action, picked by the number given at construction, against the same setup
 * activity. Most branches open a system settings screen through tryStartActivity, show a choice
 * dialog, or drive the connection state. Branches that change connection state then call
 * refreshState so the screen reflects the result. Any number outside 0 to 9 falls to the default
 * branch, which leaves the setup flow.
 */
package com.garlalio.internal;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;

import com.garlalio.youtube.LauncherAdvancedSetupActivity;
import com.garlalio.youtube.LauncherDemoActivity;
import com.nghien.carviewapp.duodirect.auto.R;

public final class LauncherAction implements Runnable {
    public final int action;
    public final LauncherAdvancedSetupActivity activity;

    public LauncherAction(LauncherAdvancedSetupActivity launcherAdvancedSetupActivity, int action) {
        this.action = action;
        this.activity = launcherAdvancedSetupActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.activity.startSetup();
                return;
            case 1:
                this.activity.refreshState();
                return;
            case 2:
                LauncherAdvancedSetupActivity launcherAdvancedSetupActivity = this.activity;
                // Cleared before opening developer settings, whereas action 3 sets it before
                // connecting.
                launcherAdvancedSetupActivity.resumeConnect = false;
                launcherAdvancedSetupActivity.tryStartActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
                return;
            case 3:
                this.activity.resumeConnect = true;
                this.activity.startConnection();
                return;
            case 4: {
                // The pair-reset choice is offered only on API level 30 and up, and older systems
                // show the Shizuku option alone. The chosen item goes to the listener with kind 1.
                String[] options = Build.VERSION.SDK_INT >= 30
                        ? new String[]{this.activity.getString(R.string.launcher_use_shizuku),
                        this.activity.getString(R.string.launcher_pair_reset)}
                        : new String[]{this.activity.getString(R.string.launcher_use_shizuku)};
                new AlertDialog.Builder(this.activity).setTitle(R.string.launcher_connection_alternatives)
                        .setItems(options, new LauncherShizukuDialogListener(this.activity, 1)).show();
                return;
            }
            case 5:
                // Opens this app's notification settings, falling back to its app details page
                // when that screen cannot be started.
                if (!SettingsLauncher.tryStart(this.activity,
                        new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                                .putExtra("android.provider.extra.APP_PACKAGE", this.activity.getPackageName()))) {
                    SettingsLauncher.openAppDetails(this.activity);
                }
                return;
            case 6:
                SettingsLauncher.openSystemSettings(this.activity);
                return;
            case 7:
                this.activity.finish();
                return;
            case 8:
                LauncherAdvancedSetupActivity launcherAdvancedSetupActivity2 = this.activity;
                if (launcherAdvancedSetupActivity2.connectionOnly) {
                    // In connection-only mode, if AutoSupport reports availability, the screen is
                    // only refreshed.
                    if (AutoSupport.isAvailable(launcherAdvancedSetupActivity2)) {
                        this.activity.refreshState();
                    } else {
                        AutoRestoreState autoRestoreState = this.activity.setupState;
                        int i = autoRestoreState.state;
                        // State 8 opens Wi-Fi settings and state 9 opens wireless debugging
                        // settings, with developer settings as the fallback. Any other state
                        // restarts the connection.
                        if (i == 8) {
                            this.activity.tryStartActivity(new Intent("android.settings.WIFI_SETTINGS"));
                        } else if (i == 9) {
                            if (!this.activity.tryStartActivity(new Intent("android.settings.WIRELESS_DEBUGGING_SETTINGS"))) {
                                this.activity.tryStartActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
                            }
                        } else {
                            autoRestoreState.restartConnect();
                        }
                        this.activity.refreshState();
                    }
                } else {
                    LauncherAdvancedSetupActivity launcherAdvancedSetupActivity3 = this.activity;
                    // Stops the pairing service and clears resumeConnect before taking any further
                    // step.
                    launcherAdvancedSetupActivity3.stopPairingService();
                    launcherAdvancedSetupActivity3.resumeConnect = false;
                    // Nothing more is needed when already connected or when the process runs as
                    // the adb shell user.
                    if (launcherAdvancedSetupActivity3.setupState.isConnected() || DebugEnvironment.isAdbShellUid()) {
                        launcherAdvancedSetupActivity3.refreshState();
                    } else {
                        AutoRestoreState autoRestoreState2 = launcherAdvancedSetupActivity3.setupState;
                        int i2 = autoRestoreState2.state;
                        if (i2 == 8) {
                            launcherAdvancedSetupActivity3.tryStartActivity(new Intent("android.settings.WIFI_SETTINGS"));
                        } else if (i2 == 9) {
                            // For state 9, developer settings open first if they are off. If
                            // wireless debugging should be restored but no Wi-Fi network is
                            // available, Wi-Fi settings open instead. Otherwise the wireless
                            // debugging screen opens, falling back to developer settings.
                            if (ClosedStates.getGlobalSetting(launcherAdvancedSetupActivity3, "development_settings_enabled") == 0) {
                                launcherAdvancedSetupActivity3.tryStartActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
                            } else if (WirelessDebugController.shouldRestoreWirelessDebugging(launcherAdvancedSetupActivity3)
                                    && !WirelessDebugController.isWifiNetworkAvailable(launcherAdvancedSetupActivity3)) {
                                launcherAdvancedSetupActivity3.tryStartActivity(new Intent("android.settings.WIFI_SETTINGS"));
                            } else if (!launcherAdvancedSetupActivity3.tryStartActivity(new Intent("android.settings.WIRELESS_DEBUGGING_SETTINGS"))) {
                                launcherAdvancedSetupActivity3.tryStartActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
                            }
                        } else {
                            // Other states force a fresh attempt: disconnect, clear the backoff's
                            // active and pending flags and reset it, then call maybeConnect with
                            // true and the current auto-connect result.
                            AppServices.getInstance(autoRestoreState2.context).disconnect();
                            autoRestoreState2.backoff.active = false;
                            autoRestoreState2.backoff.pending = false;
                            autoRestoreState2.backoff.reset();
                            autoRestoreState2.maybeConnect(true, autoRestoreState2.canAutoConnect());
                        }
                        // Refreshed after every branch so the screen matches the step just taken.
                        launcherAdvancedSetupActivity3.refreshState();
                    }
                }
                return;
            case 9:
                // Cancel only closes the dialog; the positive button hands off to the listener
                // with kind 3.
                new AlertDialog.Builder(this.activity).setTitle(R.string.duo_find_wireless_debugging)
                        .setMessage(R.string.launcher_enable_developer)
                        .setPositiveButton(R.string.launcher_system_settings, new LauncherShizukuDialogListener(this.activity, 3))
                        .setNegativeButton(android.R.string.cancel, null).show();
                return;
            default:
                // In connection-only mode the activity just closes; otherwise it first starts the
                // launcher demo screen.
                if (!this.activity.connectionOnly) {
                    this.activity.startActivity(new Intent(this.activity, LauncherDemoActivity.class).addFlags(67108864));
                }
                this.activity.finish();
                return;
        }
    }
}
