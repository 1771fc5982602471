package com.garlalio.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * The ids that the licence server and the licence store bind to: one of the device (from
 * ANDROID_ID) and one of this install (random, kept in preferences).
 */
public final class DeviceIds {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DeviceIds() {
    }

    // Creates the install id ahead of the first licence request.
    public static void init(Context context) {
        installUuid(context);
    }

    public static String deviceUuid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((androidId == null ? "" : androidId).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static synchronized String installUuid(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("device_ids", Context.MODE_PRIVATE);
        String id = prefs.getString("install_uuid", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_uuid", id).commit();
        }
        return id;
    }

    /**
     * The licence-status dialog: it only shows the status message the caller passes and grants
     * nothing. When it closes, next goes to onClose, which decides what follows.
     */
    public static void show(Context context, Consumer<Runnable> onClose, String message, Runnable next) {
        mainHandler.post(() -> new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> onClose.accept(next))
                .show());
    }

    // The licence account's email, or "" when no account is signed in.
    public static String getAccountEmail(Context context) {
        return new GoogleLicenseAuth(context).getEmail();
    }
}
