/*
 * Routes an Android dialog click to one of several actions chosen by kind, with target cast to the
 * type that action needs: a Context for the car greeting music choice, the launcher demo activity
 * for its menu, a holder of the main activity for restarting voice listening, the QR brand editor
 * for saving its fields, and the main activity for closing. The clicked item index i then picks
 * the branch inside each kind.
 */
package com.garlalio.internal;

import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.garlalio.youtube.CarGreetingMusicPickerActivity;
import com.garlalio.youtube.DuoLauncherLayout;
import com.garlalio.youtube.LauncherDemoActivity;
import com.garlalio.youtube.LauncherSetupActivity;
import com.garlalio.youtube.MainActivity;
import com.garlalio.youtube.QrBrandEditor;
import com.garlalio.youtube.VoiceController;

import java.util.concurrent.ExecutorService;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogActionListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int kind = this.kind;
        int styleOn = 1;
        Object target = this.target;
        switch (kind) {
            case 0:
                Context context = (Context) target;
                // Item 0 opens the music picker; any other item deletes the saved music file and
                // clears its stored name only when the file did not exist or delete returned true.
                if (i == 0) {
                    context.startActivity(new Intent(context, CarGreetingMusicPickerActivity.class));
                } else {
                    if (!MediaStoreWriter.getMusicFile(context).exists() || MediaStoreWriter.getMusicFile(context).delete()) {
                        CarViewPrefs.getCarviewPreferences(context).edit().remove("car_greeting_music_name").apply();
                    }
                }
                return;
            case 1:
                LauncherDemoActivity launcherDemoActivity = (LauncherDemoActivity) target;
                int defaultCode = LauncherDemoActivity.defaultCode;
                if (i == 0) {
                    launcherDemoActivity.startIntentSafely(LauncherSetupActivity.createIntent(launcherDemoActivity));
                } else if (i == 1) {
                    // On API 29 and later, asks to become the home app through RoleManager when
                    // that role exists and is not yet held; a started request ends the click,
                    // while a thrown ActivityNotFoundException or SecurityException falls through
                    // to the settings screens.
                    if (Build.VERSION.SDK_INT >= 29) {
                        RoleManager systemService = launcherDemoActivity.getSystemService(RoleManager.class);
                        if (systemService != null && systemService.isRoleAvailable(RoleManager.ROLE_HOME) && !systemService.isRoleHeld(RoleManager.ROLE_HOME)) {
                            try {
                                launcherDemoActivity.startActivityForResult(systemService.createRequestRoleIntent(RoleManager.ROLE_HOME), 1);
                                return;
                            } catch (ActivityNotFoundException | SecurityException unused) {
                            }
                        }
                    }
                    // If the home settings screen can't be opened, startIntentSafely returns false
                    // and the general settings screen is tried instead.
                    if (!launcherDemoActivity.startIntentSafely(new Intent("android.settings.HOME_SETTINGS"))) {
                        launcherDemoActivity.startIntentSafely(new Intent("android.settings.SETTINGS"));
                    }
                } else if (i == 2) {
                    launcherDemoActivity.startIntentSafely(new Intent("android.settings.SETTINGS"));
                } else if (i == 3) {
                    launcherDemoActivity.startIntentSafely(new Intent(launcherDemoActivity, MainActivity.class).addFlags(268435456));
                } else if (i == 4) {
                    // Item 4 re-enables the dashboard: through the player layout when one exists,
                    // after hiding its quick bar, or else through the dashboard view when a
                    // dashboard controller is set.
                    LauncherView view = launcherDemoActivity.displayView;
                    DuoLauncherLayout layout = view.playerController;
                    if (layout != null) {
                        layout.setQuickVisible(false);
                        layout.dashboard.enable();
                    } else if (view.dashboardController != null) {
                        DashboardView dashboard = view.dashboardView;
                        if (dashboard != null) {
                            dashboard.enable();
                        }
                    }
                } else {
                    launcherDemoActivity.finishAndRemoveTask();
                }
                return;
            case 2:
                VoiceController session = ((MainActivity) ((FutureHolder) target).delegate).voiceSession;
                if (session != null) {
                    session.restartListening();
                }
                return;
            case 3:
                QrBrandEditor editor = (QrBrandEditor) target;
                Context context2 = editor.getContext();
                ExecutorService executor = PaymentQrStorage.executor;
                // Stores the brand name and phone with limits 48 and 28 given to trimmedPrefix,
                // and the style as 1 only when the editor's style is 1, otherwise 0.
                SharedPreferences sharedPreferences = context2.getSharedPreferences("carview_qr", Context.MODE_PRIVATE);
                String name = editor.nameInput.getText().toString();
                String phone = editor.phoneInput.getText().toString();
                int style = editor.style;
                sharedPreferences.edit().putString("qr_brand_name", SentinelHolder.trimmedPrefix(48, name)).putString("qr_contact_phone", SentinelHolder.trimmedPrefix(28, phone)).putInt("qr_brand_style", style != 1 ? 0 : styleOn).apply();
                return;
            // Any kind above 3 closes the main activity and removes its task.
            default:
                ((MainActivity) target).finishAndRemoveTask();
                return;
        }
    }
}
