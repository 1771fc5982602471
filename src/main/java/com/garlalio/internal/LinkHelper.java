/*
 * start and stop count the screens using the link: the first start binds and the last stop unbinds
 * and clears all flags. Once connected, refreshTask sends a REQUEST whose replyTo is the replies
 * messenger. onReply then reads the bundle on the main looper, sets isEnabled and active, and
 * posts a PrepareIdentityOrUpdateTask. All state is static and shared between these paths.
 */
package com.garlalio.internal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * The link to the following-distance companion app: while at least one screen has started it, the
 * app is bound to the companion's link service and asks it for a reading every 300 ms after the
 * last one was applied. Each reply (what UPDATE) carries "enabled", an optional "settings" bundle
 * and an optional "alert" bundle; PrepareIdentityOrUpdateTask kind 1 applies it.
 */
public final class LinkHelper {
    public static final String PACKAGE = "com.garlalio.cavidas";
    public static final String ACTION_LINK = PACKAGE + ".action.DISTANCE_LINK";
    private static final int REQUEST = 1;
    private static final int UPDATE = 2;

    // Number of start() calls not yet matched by stop().
    public static int armedAlertCount;
    // True while an applied reply is queued, so at most one waits.
    public static volatile boolean isProcessing;
    public static boolean lastZeroSpeedLimit;
    public static boolean isEnabled;
    public static boolean connected;
    public static boolean active;
    private static Context appContext;
    private static Messenger service;
    /**
     * Replies are handled on the main looper. Returning true marks each message as consumed,
     * including those onReply drops.
     */
    private static final Messenger replies = new Messenger(new Handler(Looper.getMainLooper(), LinkHelper::onReply));
    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = new Messenger(binder);
            connected = true;
            // The first reading is requested as soon as the binding is up.
            refreshTask.run();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The start count and the binding are kept, so requestReading does nothing until a
            // reconnection sets service again.
            service = null;
            connected = false;
            active = false;
        }
    };
    public static final Runnable refreshTask = LinkHelper::requestReading;

    private LinkHelper() {
    }

    public static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getApplicationInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Installed and offering the link service. */
    public static boolean isAvailable(Context context) {
        // Unlike isInstalled, this also needs the package to answer the link action with a
        // service.
        return context.getPackageManager().resolveService(new Intent(ACTION_LINK).setPackage(PACKAGE), 0) != null;
    }

    public static void launch(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        if (intent == null) {
            // A package without a launch intent is reported like a missing activity.
            throw new ActivityNotFoundException(PACKAGE);
        }
        activity.startActivity(intent);
    }

    public static void start(Context context) {
        armedAlertCount++;
        // Nested starts only count. For example, two screens starting gives a count of 2 and one
        // bind.
        if (armedAlertCount > 1) {
            return;
        }
        // The same application context later unbinds in stop, whichever screen's stop comes last.
        appContext = context.getApplicationContext();
        try {
            // A bind failure is swallowed, but the count stays raised, so the matching stop still
            // balances it.
            appContext.bindService(new Intent(ACTION_LINK).setPackage(PACKAGE), connection, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException ignored) {
        }
    }

    public static void stop() {
        // A stop without a matching start is ignored, so the count never goes below zero.
        if (armedAlertCount <= 0) {
            return;
        }
        armedAlertCount--;
        if (armedAlertCount > 0) {
            return;
        }
        // A queued refresh is removed before unbinding so no request follows the last stop.
        DistanceTracker.mainHandler.removeCallbacks(refreshTask);
        try {
            appContext.unbindService(connection);
        } catch (RuntimeException ignored) {
        }
        // Clears the same flags as onServiceDisconnected, and isEnabled as well.
        service = null;
        connected = false;
        active = false;
        isEnabled = false;
    }

    public static void onCarResume(Context context) {
        start(context);
    }

    public static void onCarPause() {
        stop();
    }

    private static void requestReading() {
        Messenger target = service;
        if (target == null || armedAlertCount <= 0) {
            return;
        }
        Message request = Message.obtain(null, REQUEST);
        request.replyTo = replies;
        try {
            target.send(request);
        } catch (RemoteException e) {
            // service is kept, so a later refresh tries again on the same messenger.
            connected = false;
        }
    }

    private static boolean onReply(Message message) {
        // Drops replies of another kind, replies arriving after the last stop, and replies
        // arriving while an earlier one is still queued.
        if (message.what != UPDATE || armedAlertCount <= 0 || isProcessing) {
            return true;
        }
        Bundle data = message.getData();
        isEnabled = data.getBoolean("enabled");
        Bundle alert = data.getBundle("alert");
        CameraAlert reading = alert == null ? null : toAlert(alert);
        // For example, enabled with an alert whose visible is false leaves active false.
        active = isEnabled && reading != null && reading.visible;
        // Set before posting, so later replies are dropped until this flag is cleared again.
        isProcessing = true;
        DistanceTracker.mainHandler.post(new PrepareIdentityOrUpdateTask(isEnabled, appContext, data.getBundle("settings"), reading));
        return true;
    }

    /** The alert's "type" is the entry name of one of this app's distance_* status strings. */
    private static CameraAlert toAlert(Bundle b) {
        // A missing type falls back to distance_stopped. A name with no matching string resource
        // gives id 0.
        int type = appContext.getResources().getIdentifier(b.getString("type", "distance_stopped"), "string", appContext.getPackageName());
        // Missing floats default to -1 and unit to 1. Missing booleans and longs take the Bundle
        // defaults false and 0.
        return new CameraAlert(type, b.getFloat("speed", -1f), b.getFloat("accuracy", -1f), b.getFloat("distance", -1f),
                b.getBoolean("valid"), b.getLong("timestamp"), b.getLong("last_speed_time"), b.getInt("unit", 1),
                b.getBoolean("visible"), b.getBoolean("speed_dependent"), b.getBoolean("fast_refresh"));
    }
}
