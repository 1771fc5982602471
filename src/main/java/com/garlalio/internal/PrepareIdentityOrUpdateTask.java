/*
 * Holds three unrelated jobs selected by kind, and each constructor stores its arguments in the
 * shared first, second, third and flag slots. Kind 0 loads the certificate and private key files
 * and installs them as the compatibility identity if the stored selection is unchanged, then posts
 * the outcome to the main handler. Kind 1 saves following-distance settings and publishes a camera
 * alert, then schedules LinkHelper's refresh. Kind 2 applies a speed result and snapshot bitmap
 * for a session to the speed widget, recycling the bitmap whenever it is not kept as the snapshot.
 */
package com.garlalio.internal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public final class PrepareIdentityOrUpdateTask implements Runnable {
    // Selects which of the three tasks run() performs.
    public final int kind;
    /**
     * What each slot means depends on kind; the casts at the start of each case in run() give the
     * mapping.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final boolean flag;

    /**
     * Kind 0: alias and manualDefault are the selection these files are prepared for, and both are
     * checked again just before install.
     */
    public PrepareIdentityOrUpdateTask(String alias, SharedPreferences prefs, boolean manualDefault, Context context) {
        this.kind = 0;
        this.first = alias;
        this.second = prefs;
        this.flag = manualDefault;
        this.third = context;
    }

    /**
     * Kind 1: settings and alert may each be null, and run() checks both before use.
     */
    public PrepareIdentityOrUpdateTask(boolean enabled, Context context, Bundle settings, CameraAlert alert) {
        this.kind = 1;
        this.flag = enabled;
        this.third = context;
        this.first = settings;
        this.second = alert;
    }

    /**
     * Kind 2: bitmap may be null; once handed over, this task either recycles it or stores it as
     * the widget snapshot.
     */
    public PrepareIdentityOrUpdateTask(AutoSupport session, Bitmap bitmap, AlertResult result, boolean disable) {
        this.kind = 2;
        this.first = session;
        this.second = bitmap;
        this.third = result;
        this.flag = disable;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                String alias = (String) this.first;
                SharedPreferences prefs = (SharedPreferences) this.second;
                boolean manualDefault = this.flag;
                Context context = (Context) this.third;
                boolean prepared = false;
                try {
                    // If either fetch throws, control goes straight to the catch below and install
                    // is skipped.
                    byte[] certificate = CompatibilityIdentity.fetchCompatibilityFile("certificate.pem");
                    byte[] privateKey = CompatibilityIdentity.fetchCompatibilityFile("private-key.pem");
                    try {
                        // Taking the ProjectionUtils.class lock makes the recheck and the install
                        // one step for any other code that locks the same class.
                        synchronized (ProjectionUtils.class) {
                            // The selected identity must not have changed while the files were loaded.
                            if (!alias.equals(prefs.getString("identity_alias", ""))
                                    || manualDefault != prefs.getBoolean("identity_manual_default", false)) {
                                throw new IOException("Identity selection changed during preparation");
                            }
                            CompatibilityIdentity.installCompatibilityIdentity(context, certificate, privateKey);
                        }
                    } finally {
                        // Wipe the private key from memory.
                        Arrays.fill(privateKey, (byte) 0);
                    }
                    // prepared becomes true only after install returned without throwing; the key
                    // array has been cleared on both paths before this point.
                    prepared = true;
                    SentinelHolder.logJournalEvent(context, "IDENTITY_PREPARED");
                } catch (Exception e) {
                    // The event carries the upper-cased exception class name, so an IOException
                    // from the recheck logs IDENTITY_PREPARE_FAILED IOEXCEPTION.
                    SentinelHolder.logJournalEvent(context,
                            "IDENTITY_PREPARE_FAILED " + e.getClass().getSimpleName().toUpperCase(Locale.ROOT));
                    // The transport label is WIRELESS when wireless_enabled in duo_direct is true,
                    // and USB when it is false or unset.
                    String transport = context.getSharedPreferences("duo_direct", Context.MODE_PRIVATE).getBoolean("wireless_enabled", false)
                            ? "WIRELESS" : "USB";
                    DiagnosticsReporter.reportDuoDirect(ErrorCode.RECOVERY_FAILED, transport, "IDENTITY_PREPARATION",
                            "IDENTITY_PREPARE_FAILED\n", e);
                }

                // Posted after both success and failure, so the main thread always receives the
                // outcome.
                CompatibilityIdentity.mainHandler.post(new DeferredCallback(prepared, 1));
                return;
            }
            case 1: {
                boolean enabled = this.flag;
                Context context = (Context) this.third;
                Bundle settings = (Bundle) this.first;
                CameraAlert alert = (CameraAlert) this.second;
                // Cleared before the armed-count check, so it is reset even when the task returns
                // early.
                LinkHelper.isProcessing = false;
                // With no armed alerts, nothing is saved or published and the refresh is not
                // rescheduled.
                if (LinkHelper.armedAlertCount <= 0) {
                    return;
                }

                // Cancels only on a change from not enabled to enabled. If last was false and
                // enabled is true, the notification is cancelled; if both are true, it is not.
                // lastZeroSpeedLimit then records enabled for the next run.
                boolean cancelNotification = enabled && !LinkHelper.lastZeroSpeedLimit;
                LinkHelper.lastZeroSpeedLimit = enabled;
                if (cancelNotification) {
                    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                    if (notificationManager != null) {
                        notificationManager.cancel(7320);
                    }
                }

                if (settings != null) {
                    Handler handler = DistanceTracker.mainHandler;
                    // Some keys are renamed on save: preset becomes warning_sensitivity, extra
                    // becomes highway_extra_metres and record becomes highway_record_only. A key
                    // missing from the Bundle stores the getter's default, false or 0.
                    context.getSharedPreferences("following_distance", Context.MODE_PRIVATE).edit()
                            .putBoolean("normal_road", settings.getBoolean("normal_road"))
                            .putInt("warning_sensitivity", settings.getInt("preset"))
                            .putInt("highway_extra_metres", settings.getInt("extra"))
                            .putBoolean("highway_record_only", settings.getBoolean("record"))
                            .putBoolean("sound", settings.getBoolean("sound"))
                            .putBoolean("wifi_camera", settings.getBoolean("wifi_camera"))
                            .putBoolean("walking_test", settings.getBoolean("walking_test"))
                            .apply();
                }

                // A disabled run or a missing alert publishes CameraAlert.empty(). Otherwise a
                // display_session key selects the remote publish with distance, capture time and
                // precision, and its absence selects the local publish.
                if (!enabled && alert != null) {
                    DistanceTracker.publish(CameraAlert.empty());
                } else if (alert != null) {
                    if (settings != null && settings.containsKey("display_session")) {
                        DistanceTracker.publishRemote(alert, settings.getString("display_session"),
                                settings.getFloat("display_metres"), settings.getLong("display_capture_at"),
                                settings.getBoolean("display_precise"));
                    } else {
                        DistanceTracker.publishLocal(alert);
                    }
                } else {
                    DistanceTracker.publish(CameraAlert.empty());
                }

                // Runs on every path past the early return and queues refreshTask 300 ms later.
                DistanceTracker.mainHandler.postDelayed(LinkHelper.refreshTask, 300L);
                return;
            }
            default: {
                AutoSupport session = (AutoSupport) this.first;
                Bitmap bitmap = (Bitmap) this.second;
                AlertResult result = (AlertResult) this.third;
                boolean disable = this.flag;
                // A released session keeps nothing: the bitmap is recycled and neither block below
                // runs.
                if (session.released) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    return;
                }

                RequestTarget2 target = session.target;
                SpeedWidgetController controller = target.widget;
                int sessionId = target.sessionId;
                Context context = controller.context;
                // Speed data is applied only while the controller is the current instance, the
                // target's sessionId equals sessionCounter and prefsCleared is set. A failed
                // result clears the prefs instead.
                if (SpeedWidgetController.instance == controller && sessionId == controller.sessionCounter
                        && controller.prefsCleared) {
                    if (!result.success) {
                        controller.clearPrefs();
                    } else {
                        controller.clearDeadline = SystemClock.elapsedRealtime();
                        // Road name and limit text are saved only when road alerts are enabled in
                        // CarViewPrefs; otherwise null is passed for both.
                        boolean roadAlerts = CarViewPrefs.isSpeedBubbleRoadAlertsEnabled(context);
                        SetupHelper.saveLiveSpeed(context, result.speedKmh, result.accuracy,
                                roadAlerts ? result.roadName : null, roadAlerts ? result.limitText : null);
                    }
                }

                // session.target is read again, so the snapshot step is checked against the target
                // current after the block above rather than the one read earlier.
                RequestTarget2 latestTarget = session.target;
                SpeedWidgetController latest = latestTarget.widget;
                int latestSessionId = latestTarget.sessionId;
                ControllerActionTask timeoutTask = latest.timeoutTask;
                if (SpeedWidgetController.instance == latest && latestSessionId == latest.sessionCounter
                        && latest.prefsCleared) {
                    // The branches are checked in this order: disable first, then no sources with
                    // AutoSupport unsupported, then a present bitmap, then the no-bitmap case.
                    if (disable) {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        latest.disabled = true;
                        latest.release();
                        latest.notifySnapshotListeners();
                    } else if (SpeedWidgetController.sourceCount == 0 && !AutoSupport.isSupported()) {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        latest.clearSnapshot();
                    } else if (bitmap != null) {
                        latest.snapshot = bitmap;
                        latest.snapshotTime = SystemClock.elapsedRealtime();
                        Handler handler = SpeedWidgetController.mainHandler;
                        // Removing before posting leaves a single pending timeout, restarted at
                        // 3500 ms on each new snapshot.
                        handler.removeCallbacks(timeoutTask);
                        handler.postDelayed(timeoutTask, 3500L);
                        latest.notifySnapshotListeners();
                    } else {
                        AutoSupport cameraSession = latest.speedCameraSession;
                        // With no bitmap, a ready speed camera session only triggers an expiry
                        // check; otherwise the old snapshot is cleared.
                        if (cameraSession != null && cameraSession.isReady()) {
                            latest.checkExpiry();
                        } else {
                            latest.clearSnapshot();
                        }
                    }
                } else if (bitmap != null) {
                    bitmap.recycle();
                }
                return;
            }
        }
    }
}
