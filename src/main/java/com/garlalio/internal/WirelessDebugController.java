/*
 * Switches the phone's wireless debugging setting, Settings.Global "adb_wifi_enabled", on and off
 * around a Duo session and an AutoRestoreState session. User choices and pairing state live in the
 * "launcher_connection" preferences. Ending a session can turn the setting off. Restoring turns it
 * back to 1 when Wi‑Fi is present and WRITE_SECURE_SETTINGS is held. scheduleRetry keeps a
 * 2-second DismissHandler poll running while either session is active, and syncState keeps the
 * periodic job 7304 for LauncherRecoveryJob.
 */
package com.garlalio.internal;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.car.app.connection.CarConnection;

import com.garlalio.youtube.LauncherRecoveryJob;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class WirelessDebugController {
    /**
     * A single thread runs every poll task.
     */
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public static LifecycleGuard carConnectionWatcher;
    public static ScheduledFuture pollTask;
    /**
     * Incremented on every stop and start of polling; each start hands its new value to the
     * DismissHandler it creates.
     */
    public static int pollGeneration;
    public static long pollElapsed;
    public static boolean duoSessionActive;
    /**
     * Set when a Duo session ends while AutoRestoreState is active, which puts off the disable
     * instead of doing it then.
     */
    public static boolean pendingDisable;
    public static boolean stopPending;
    public static boolean carDisconnectActive;

    /**
     * Turning the option off cancels polling and job 7304 directly. Turning it on goes through
     * syncState, which starts polling if a session is active and schedules the job if the phone is
     * paired.
     */
    public static synchronized void setAutoRestoreEnabled(Context ctx, boolean enabled) {
        ctx.getSharedPreferences("launcher_connection", Context.MODE_PRIVATE)
                .edit().putBoolean("auto_restore_wireless_during_session", enabled).apply();
        if (!enabled) {
            pollGeneration++;
            if (pollTask != null) {
                // cancel(false) lets a poll run that has already started finish instead of
                // interrupting it.
                pollTask.cancel(false);
                pollTask = null;
            }
            ctx.getSystemService(JobScheduler.class).cancel(7304);
            return;
        }
        syncState(ctx);
    }

    /**
     * Defaults to true, so auto restore is on until the user switches it off.
     */
    public static boolean isAutoRestoreEnabled(Context ctx) {
        return ctx.getSharedPreferences("launcher_connection", Context.MODE_PRIVATE)
                .getBoolean("auto_restore_wireless_during_session", true);
    }

    public static synchronized void setStopOnCarDisconnect(Context ctx, boolean enabled) {
        ctx.getSharedPreferences("launcher_connection", Context.MODE_PRIVATE)
                .edit().putBoolean("stop_wireless_on_car_disconnect", enabled).apply();
        // startCarConnectionWatch checks its own conditions, so enabling here may still create no
        // watcher.
        if (enabled) {
            startCarConnectionWatch(ctx);
        } else {
            stopPending = false;
            carDisconnectActive = false;
            if (carConnectionWatcher != null) carConnectionWatcher.close();
            carConnectionWatcher = null;
        }
    }

    public static boolean isStopOnCarDisconnect(Context ctx) {
        return ctx.getSharedPreferences("launcher_connection", Context.MODE_PRIVATE)
                .getBoolean("stop_wireless_on_car_disconnect", false);
    }

    /**
     * Does nothing if the setting is already 0. A false from putInt is turned into an exception so
     * it follows the same path as a thrown error: reported, then shown as a toast. Event 31 is
     * recorded only after a successful write.
     */
    public static void disableWirelessDebugging(Context ctx) {
        try {
            int enabled = Settings.Global.getInt(ctx.getContentResolver(), "adb_wifi_enabled", 0);
            if (enabled == 0) return;
            boolean updated = Settings.Global.putInt(ctx.getContentResolver(), "adb_wifi_enabled", 0);
            if (!updated) {
                throw new IllegalStateException("Wireless debugging could not be disabled after Duo session");
            }
            ClosedStates.recordEvent(ctx, 31, "");
        } catch (RuntimeException e) {
            DiagnosticsReporter.reportException(ErrorCode.RECOVERY_FAILED, e);
            Toast.makeText(ctx,
                    R.string.launcher_wireless_stop_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Restore is wanted through either of two routes: an active Duo session with the launcher
     * enabled and simple mode off, or an active AutoRestoreState with auto restore enabled. Either
     * route also needs canRestoreWirelessDebugging. The session flag is read under the class lock
     * because this method is not synchronized.
     */
    public static boolean shouldRestoreWirelessDebugging(Context ctx) {
        boolean sessionActive;
        synchronized (WirelessDebugController.class) {
            sessionActive = duoSessionActive;
        }
        boolean sessionReady = sessionActive && LauncherState.isLauncherEnabled(ctx)
                && !KeyUtils.isSimpleMode(ctx);
        boolean autoRestoreReady = AutoRestoreState.isActive()
                && isAutoRestoreEnabled(ctx);
        return (sessionReady || autoRestoreReady) && canRestoreWirelessDebugging(ctx);
    }

    /**
     * What a restore needs in any process, also right after a reboot: Android 11+,
     * WRITE_SECURE_SETTINGS and a stored pairing.
     */
    public static boolean canRestoreWirelessDebugging(Context ctx) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && hasSecureSettingsPermission(ctx)
                && ctx.getSharedPreferences("launcher_connection", Context.MODE_PRIVATE)
                .getBoolean("paired", false);
    }

    public static synchronized void onSessionEnd(Context ctx) {
        boolean sessionWasActive = duoSessionActive;
        duoSessionActive = false;
        // With the flag already cleared, scheduleRetry stops polling unless AutoRestoreState is
        // still active.
        scheduleRetry(ctx);
        ctx.getSystemService(JobScheduler.class).cancel(7304);
        // Only a session that was actually active leads to a disable, so a repeated end call
        // changes nothing more. While AutoRestoreState is active, the disable is recorded in
        // pendingDisable instead.
        if (sessionWasActive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && !isKeepWirelessDebuggingOn(ctx)) {
            if (AutoRestoreState.isActive()) {
                pendingDisable = true;
                return;
            }
            stopPending = false;
            disableWirelessDebugging(ctx);
        }
    }

    /**
     * True only while the permission is missing and an earlier restoreWithFallback stored a
     * denial, so holding the permission makes this false even if the stored flag remains.
     */
    public static boolean isRecoveryGrantDenied(Context ctx) {
        return !hasSecureSettingsPermission(ctx)
                && ctx.getSharedPreferences("launcher_connection", Context.MODE_PRIVATE)
                .getBoolean("recovery_grant_denied", false);
    }

    /**
     * The watcher is created only on Android 11+, only if none exists, and only when the option is
     * set and AutoRestoreState is active. scheduleRetry runs in every case.
     */
    public static synchronized void startCarConnectionWatch(Context appContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && carConnectionWatcher == null
                && isStopOnCarDisconnect(appContext)
                && AutoRestoreState.isActive()) {
            Context ctx = appContext.getApplicationContext();
            carConnectionWatcher = new LifecycleGuard(
                    new CarConnection(ctx).getType(),
                    new CleanupRunnable(12),
                    new ConnectionListener(ctx, 3));
        }
        scheduleRetry(appContext);
    }

    public static synchronized void setKeepWirelessDebuggingOn(Context ctx, boolean keep) {
        ctx.getSharedPreferences("launcher_connection", Context.MODE_PRIVATE)
                .edit().putBoolean("keep_wireless_debugging_on", keep).apply();
    }

    public static boolean isKeepWirelessDebuggingOn(Context ctx) {
        return ctx.getSharedPreferences("launcher_connection", Context.MODE_PRIVATE)
                .getBoolean("keep_wireless_debugging_on", false);
    }

    public static int getRecoveryFailedMessageRes(Context ctx) {
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        // The manufacturer name is lowercased first, so "OnePlus" matches "oneplus". Those three
        // makers get their own text only when the grant was denied.
        if (isRecoveryGrantDenied(ctx)
                && (manufacturer.equals("oppo")
                || manufacturer.equals("oneplus")
                || manufacturer.equals("realme"))) {
            return R.string.launcher_recovery_coloros;
        }
        return isRecoveryGrantDenied(ctx) ? R.string.launcher_recovery_grant_denied
                : R.string.launcher_recovery_failed;
    }

    public static boolean hasSecureSettingsPermission(Context ctx) {
        return ctx.checkSelfPermission("android.permission.WRITE_SECURE_SETTINGS") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs recovery only while the permission is missing, and catches its exception instead of
     * letting it escape. It then checks the permission again. If granted, the denial flag is
     * removed and event 27 is recorded. If not granted and the error text names either permission
     * or SecurityException, the denial flag is set and event 28 is recorded. Otherwise event 29 is
     * recorded and the flag is left as it was. restore_failed is stored as the opposite of the
     * return value.
     */
    public static boolean restoreWithFallback(Context ctx, RecoveryAction recovery) {
        Exception recoveryError = null;
        if (!hasSecureSettingsPermission(ctx)) {
            ClosedStates.recordEvent(ctx, 26, "");
            try {
                recovery.run();
            } catch (Exception e) {
                recoveryError = e;
            }
        }
        boolean granted = hasSecureSettingsPermission(ctx);
        String detail = ErrorFormatter.describeThrowable(recoveryError);
        boolean grantDenied = !granted && (detail.contains("android.permission.GRANT_RUNTIME_PERMISSIONS")
                || detail.contains("android.permission.WRITE_SECURE_SETTINGS")
                || detail.contains("java.lang.SecurityException"));
        SharedPreferences.Editor editor = ctx.getSharedPreferences("launcher_connection", Context.MODE_PRIVATE)
                .edit().putBoolean("restore_failed", !granted);
        if (granted) editor.remove("recovery_grant_denied");
        else if (grantDenied) editor.putBoolean("recovery_grant_denied", true);
        editor.apply();
        ClosedStates.recordEvent(ctx, granted ? 27
                : grantDenied ? 28
                : 29, "");
        if (!granted) DiagnosticsReporter.reportException(ErrorCode.RECOVERY_FAILED, recoveryError);
        return granted;
    }

    public static synchronized void restoreWirelessDebugging(Context ctx) {
        restoreWirelessDebugging(ctx, shouldRestoreWirelessDebugging(ctx));
    }

    /**
     * Without Wi‑Fi it returns early and leaves restore_failed untouched. A value already at 1
     * counts as restored without writing. Otherwise the result of putInt decides restore_failed,
     * and any RuntimeException sets it to true.
     */
    public static synchronized void restoreWirelessDebugging(Context ctx, boolean ready) {
        if (!ready) return;
        try {
            if (!isWifiNetworkAvailable(ctx)) return;
            ClosedStates.recordEvent(ctx, 30, "");
            boolean restored = Settings.Global.getInt(ctx.getContentResolver(), "adb_wifi_enabled", 0) == 1
                    || Settings.Global.putInt(ctx.getContentResolver(), "adb_wifi_enabled", 1);
            ctx.getSharedPreferences("launcher_connection", Context.MODE_PRIVATE)
                    .edit().putBoolean("restore_failed", !restored).apply();
            if (!restored) DiagnosticsReporter.reportException(ErrorCode.RECOVERY_FAILED, null);
        } catch (RuntimeException e) {
            DiagnosticsReporter.reportException(ErrorCode.RECOVERY_FAILED, e);
            ctx.getSharedPreferences("launcher_connection", Context.MODE_PRIVATE)
                    .edit().putBoolean("restore_failed", true).apply();
        }
    }

    /**
     * Keeps polling and the recovery job (7304) in step with the restore setting: the job is kept,
     * across reboots, while restore is on and the phone is paired, and cancelled otherwise.
     */
    public static synchronized void syncState(Context ctx) {
        // Polling is updated first, whatever happens to the job.
        scheduleRetry(ctx);
        JobScheduler jobs = ctx.getSystemService(JobScheduler.class);
        if (!isAutoRestoreEnabled(ctx) || !ctx.getSharedPreferences("launcher_connection", Context.MODE_PRIVATE)
                .getBoolean("paired", false)) {
            jobs.cancel(7304);
        } else if (jobs.getPendingJob(7304) == null) {
            jobs.schedule(new JobInfo.Builder(7304, new ComponentName(ctx, LauncherRecoveryJob.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                    .setPeriodic(15 * 60_000L)
                    .setPersisted(true)
                    .build());
        }
    }

    /**
     * With neither session active, it bumps the generation and stops any poll. Otherwise it starts
     * a poll only if none is running, the device is on Android 11+ and auto restore is enabled.
     * The first run comes after 2 s, and each later run 2 s after the previous one ends.
     */
    public static void scheduleRetry(Context ctx) {
        if (!duoSessionActive && !AutoRestoreState.isActive()) {
            pollGeneration++;
            if (pollTask != null) {
                pollTask.cancel(false);
                pollTask = null;
            }
            return;
        }
        if (pollTask == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && isAutoRestoreEnabled(ctx)) {
            Context appCtx = ctx.getApplicationContext();
            int generation = ++pollGeneration;
            // Each new poll starts counting from zero under its own generation.
            pollElapsed = 0;
            pollTask = scheduler.scheduleWithFixedDelay(
                    new DismissHandler(appCtx, generation, 6), 2, 2, TimeUnit.SECONDS);
        }
    }

    /**
     * Returns true as soon as any network reports Wi‑Fi transport. It does not check whether that
     * network has internet access. It returns false when there is no ConnectivityManager.
     */
    public static boolean isWifiNetworkAvailable(Context ctx) {
        ConnectivityManager manager = ctx.getSystemService(ConnectivityManager.class);
        if (manager == null) return false;
        for (Network network : manager.getAllNetworks()) {
            NetworkCapabilities caps = manager.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return true;
            }
        }
        return false;
    }
}
