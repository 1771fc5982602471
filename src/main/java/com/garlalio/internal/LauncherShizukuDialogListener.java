/*
 * Reacts to clicks in the advanced launcher setup dialogs by action code: 0 and 2 open the app's
 * notification settings, 3 opens device info settings, 1 starts the pairing service or shows a
 * Shizuku status dialog, and any other code, including the 4 given to that dialog's connect
 * button, asks Shizuku for permission or else opens the Shizuku app. The activity is the only
 * state held.
 */
package com.garlalio.internal;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;

import com.garlalio.youtube.LauncherAdvancedSetupActivity;
import com.nghien.carviewapp.duodirect.auto.R;

import moe.shizuku.server.IShizukuService;
import rikka.shizuku.Shizuku;

public final class LauncherShizukuDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final LauncherAdvancedSetupActivity activity;

    public LauncherShizukuDialogListener(LauncherAdvancedSetupActivity launcherAdvancedSetupActivity, int i) {
        this.action = i;
        this.activity = launcherAdvancedSetupActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent launchIntent;
        switch (this.action) {
            case 0:
                LauncherAdvancedSetupActivity launcherAdvancedSetupActivity = this.activity;
                int i = LauncherAdvancedSetupActivity.DEFAULT_STATE;
                launcherAdvancedSetupActivity.tryStartActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", launcherAdvancedSetupActivity.getPackageName()));
                break;
            case 1:
                LauncherAdvancedSetupActivity launcherAdvancedSetupActivity2 = this.activity;
                // Item index 1 starts pairing; any other index builds the status dialog.
                if (which == 1) {
                    launcherAdvancedSetupActivity2.startPairingService();
                    break;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(launcherAdvancedSetupActivity2).setTitle("Shizuku");
                    // The message stays stopped unless the binder answers a ping, then is chosen
                    // in order: older than v11, permission check nonzero, uid other than 2000, or
                    // ready. For example, a reachable v11+ service with permission granted and uid
                    // 0 gives the adb message.
                    int message = R.string.launcher_shizuku_stopped;
                    try {
                        if (Shizuku.pingBinder()) {
                            message = Shizuku.isPreV11() ? R.string.launcher_shizuku_update
                                    : Shizuku.checkSelfPermission() != 0 ? R.string.launcher_shizuku_permission
                                    : Shizuku.getUid() != 2000 ? R.string.launcher_shizuku_adb
                                    : R.string.launcher_shizuku_ready;
                        }
                    } catch (RuntimeException unused) {
                        // Shizuku is unreachable; keep the "stopped" message.
                    }
                    // The connect button gets a new listener with code 4, which runs the default
                    // branch; cancel just closes.
                    builder.setMessage(message).setPositiveButton(R.string.launcher_connect, new LauncherShizukuDialogListener(launcherAdvancedSetupActivity2, 4)).setNegativeButton(android.R.string.cancel, null).show();
                    break;
                }
            case 2:
                LauncherAdvancedSetupActivity launcherAdvancedSetupActivity3 = this.activity;
                launcherAdvancedSetupActivity3.tryStartActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", launcherAdvancedSetupActivity3.getPackageName()));
                break;
            case 3:
                LauncherAdvancedSetupActivity launcherAdvancedSetupActivity4 = this.activity;
                launcherAdvancedSetupActivity4.tryStartActivity(new Intent("android.settings.DEVICE_INFO_SETTINGS"));
                break;
            default:
                LauncherAdvancedSetupActivity launcherAdvancedSetupActivity5 = this.activity;
                try {
                    // Permission is requested only when the binder answers, the service is v11 or
                    // later and permission is not yet granted; otherwise control goes straight to
                    // opening the app.
                    if (Shizuku.pingBinder() && !Shizuku.isPreV11() && Shizuku.checkSelfPermission() != 0) {
                        boolean shouldShow = true;
                        // The service is asked on each click whether to show the rationale.
                        if (Shizuku.isPreV11()) {
                            shouldShow = false;
                        } else {
                            try {
                                // RemoteException is rethrown unchecked so the outer catch turns
                                // any binder failure into the open-the-app fallback.
                                shouldShow = IShizukuService.Stub.asInterface(Shizuku.getBinder()).shouldShowRequestPermissionRationale();
                            } catch (RemoteException e) {
                                throw new RuntimeException(e);
                            }
                        }
                        // The request is sent only when no rationale is due, and the return skips
                        // opening the app; when a rationale is due the user is sent to the Shizuku
                        // app instead.
                        if (!shouldShow) {
                            try {
                                IShizukuService.Stub.asInterface(Shizuku.getBinder()).requestPermission(701);
                                return;
                            } catch (RemoteException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                } catch (RuntimeException unused) {
                    // Fall back to opening the Shizuku app.
                }
                // The launch intent is null when the Shizuku package is absent or has no launcher
                // entry, and then a browser view of its download page is used.
                Intent launchIntentForPackage = launcherAdvancedSetupActivity5.getPackageManager().getLaunchIntentForPackage("moe.shizuku.privileged.api");
                if (launchIntentForPackage != null) {
                    launchIntent = launchIntentForPackage;
                } else {
                    launchIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://shizuku.rikka.app/download/"));
                }
                try {
                    launcherAdvancedSetupActivity5.startActivity(launchIntent.addFlags(268435456));
                    break;
                } catch (ActivityNotFoundException | SecurityException unused2) {
                    return;
                }
        }
    }
}
