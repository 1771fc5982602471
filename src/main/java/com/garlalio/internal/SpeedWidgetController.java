/*
 * Keeps one app-wide controller that shows live speed data in one of two ways, chosen by
 * preferences. update() is the single entry point. When the configured widget provider is
 * installed and bound, it hosts that app widget in a 2x2 px overlay window. Otherwise it
 * subscribes to an AutoRestoreState source and runs an AutoSupport session, which feed a bitmap
 * snapshot that expires after 3.5 s. hideWidget() and release() undo these steps, and the static
 * flags are shared with other code and read by update().
 */
package com.garlalio.internal;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

public final class SpeedWidgetController {
    /**
     * Snapshot age limit used by getSnapshot. It is also the grace period after clearDeadline
     * before checkExpiry wipes the speed preferences.
     */
    private static final long STALE_AFTER_MS = 3500L;
    /**
     * After a session closes or fails, update waits this long before starting a new one.
     */
    private static final long RETRY_DELAY_MS = 5000L;
    /**
     * Delay for the retryTask that update re-arms on each fallback pass.
     */
    private static final long CAMERA_WAIT_MS = 3000L;

    public static SpeedWidgetController instance;
    /**
     * When 0 and background use is not both allowed and ready, the fallback path releases
     * everything. When nonzero, the overlay also needs the auto-start preference.
     */
    public static int sourceCount;
    public static boolean backgroundAllowed;
    public static boolean backgroundReady;
    public static boolean stopRequested;
    public static boolean stopScheduled;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Receives the current snapshot, or null, from notifySnapshotListeners.
     */
    public static final LinkedHashSet<SpeedWidgetHelper> pendingListeners
            = new LinkedHashSet<SpeedWidgetHelper>();

    public final Context context;
    public final SharedPreferences prefs;
    public final PrefsChangeRouter prefsListener = new PrefsChangeRouter(this, 21);
    public final ControllerActionTask sourceListener = new ControllerActionTask(this, 0);
    public final ControllerActionTask retryTask = new ControllerActionTask(this, 1);
    public final ControllerActionTask timeoutTask = new ControllerActionTask(this, 2);
    public final ActionReceiver packageReceiver = new ActionReceiver(this, 5);

    public AutoRestoreState speedSource;
    public AutoSupport speedCameraSession;

    /**
     * Set together with snapshotTime, which uses the elapsedRealtime clock.
     */
    public Bitmap snapshot;
    public long snapshotTime;

    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public AppWidgetHostHelper widgetHost;
    public AppWidgetHostView widgetView;
    public WindowManager windowManager;
    public boolean overlayAdded;
    /**
     * Null until update has looked up the provider. It is read only while packageReceiver is
     * registered.
     */
    public Boolean widgetInstalledCache;
    public boolean receiverRegistered;
    public boolean registered;
    public boolean listening;
    /**
     * Set when the fallback path first clears the speed preferences. release clears them again
     * only when this is set.
     */
    public boolean prefsCleared;
    /**
     * Bumped by every release and by each session start or teardown. Its value is passed to each
     * new RequestTarget2.
     */
    public int sessionCounter;
    public long retryAt;
    /**
     * When nonzero, checkExpiry clears the preferences once 3500 ms of elapsedRealtime have passed
     * since this time.
     */
    public long clearDeadline;
    /**
     * While set, the fallback branch of update returns before doing any work.
     */
    public boolean disabled;


    /**
     * The first caller's context fixes the instance. Only its application context is kept.
     */
    public static SpeedWidgetController getInstance(Context context) {
        if (instance == null) {
            instance = new SpeedWidgetController(context);
        }
        return instance;
    }

    /**
     * Uses the cached answer only when the package receiver is registered. Otherwise it asks
     * LayoutOwner directly.
     */
    public static boolean isWidgetAvailable(Context context) {
        SpeedWidgetController current = instance;
        if (current != null && current.receiverRegistered && current.widgetInstalledCache != null) {
            return current.widgetInstalledCache.booleanValue();
        }
        return LayoutOwner.hasWidgetProvider(context);
    }

    public static boolean isOverlayActive() {
        SpeedWidgetController current = instance;
        return current != null
                && current.prefsCleared
                && current.speedCameraSession != null
                && current.speedCameraSession.isActive();
    }

    /**
     * For example, with snapshotTime 10000, a time of 13400 returns the bitmap and 13500 returns
     * null. A recycled bitmap also yields null.
     */
    public static Bitmap getSnapshot() {
        SpeedWidgetController current = instance;
        if (current == null || current.snapshot == null || current.snapshot.isRecycled()) {
            return null;
        }
        long age = SystemClock.elapsedRealtime() - instance.snapshotTime;
        return age >= 0L && age < STALE_AFTER_MS ? instance.snapshot : null;
    }

    /**
     * Removes every non-digit and joins what is left, so "12.5 km" becomes 125. Null, no digits,
     * or more digits than an int holds all give -1.
     */
    public static int parseDigits(String text) {
        if (text == null) {
            return -1;
        }
        try {
            String digits = text.replaceAll("[^0-9]", "");
            return digits.isEmpty() ? -1 : Integer.parseInt(digits);
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    public static void refresh(Context context) {
        Runnable refreshTask = new ConnectionListener(context, 11);
        runOnMain(refreshTask);
    }

    /**
     * Runs inline when already on the main thread. Otherwise it queues the action on mainHandler.
     */
    public static void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    public SpeedWidgetController(Context context) {
        // The application context is kept so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.prefs = CarViewPrefs.getCarviewPreferences(this.context);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        try {
            // The overload with an exported flag only exists from API 33. If registration throws,
            // receiverRegistered stays false, and widget availability is then looked up each time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.context.registerReceiver(packageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.context.registerReceiver(packageReceiver, filter);
            }
            receiverRegistered = true;
        } catch (RuntimeException ignored) {
        }
    }

    public void update() {
        // Both preferences must select this widget source, or the widget and any fallback session
        // are torn down.
        if (!CarViewPrefs.isVietmapSpeedWidgetAa(context)
                || !"vietmap".equals(CarViewPrefs.getSpeedBubbleSource(context))) {
            hideWidget();
            return;
        }
        boolean vietmapAvailable;
        if (receiverRegistered && widgetInstalledCache != null) {
            vietmapAvailable = widgetInstalledCache.booleanValue();
        } else {
            // Look up the Vietmap widget provider and cache the result
            vietmapAvailable = false;
            // Either exception leaves widgetInstalledCache unchanged, so the lookup runs again on
            // the next call.
            try {
                context.getPackageManager().getApplicationInfo("vn.vietmap.live", 0);
                for (AppWidgetProviderInfo info : AppWidgetManager.getInstance(context).getInstalledProviders()) {
                    if (LayoutOwner.VIETMAP_PROVIDER.equals(info.provider)) {
                        widgetInstalledCache = true;
                        vietmapAvailable = true;
                        break;
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
                vietmapAvailable = true;
            } catch (RuntimeException ignored) {
                vietmapAvailable = true;
            }
            if (!vietmapAvailable) {
                widgetInstalledCache = false;
            }
        }
        if (vietmapAvailable) {
            // Stops any fallback session first, so only one mode is active.
            release();
            int id = LayoutOwner.ensureWidgetId(context);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            AppWidgetProviderInfo info = manager.getAppWidgetInfo(id);
            // If the bound id belongs to another provider, or to none, nothing is shown.
            if (info == null || !LayoutOwner.VIETMAP_PROVIDER.equals(info.provider)) {
                hideWidget();
                return;
            }
            // A new host and view are built only when the view is missing or the id changed.
            // hideWidget first discards the old overlay and host.
            if (widgetView == null || widgetId != id) {
                hideWidget();
                try {
                    widgetId = id;
                    manager.updateAppWidgetOptions(id, LayoutOwner.buildWidgetOptions());
                    widgetHost = new AppWidgetHostHelper(this, context);
                    widgetHost.startListening();
                    widgetView = widgetHost.createView(context, id, info);
                    widgetView.setPadding(0, 0, 0, 0);
                } catch (RuntimeException ignored) {
                    hideWidget();
                    return;
                }
            }
            Context viewContext = context;
            // Because && binds tighter than ||, the auto-start preference matters only when
            // sourceCount is nonzero.
            if (widgetView == null
                    || !Settings.canDrawOverlays(viewContext)
                    || sourceCount != 0 && !CarViewPrefs.isVietmapAutoStartEnabled(viewContext)) {
                if (overlayAdded && widgetView != null && windowManager != null) {
                    try {
                        windowManager.removeView(widgetView);
                    } catch (RuntimeException ignored) {
                    }
                }
                overlayAdded = false;
                windowManager = null;
            } else if (!overlayAdded) {
                try {
                    windowManager = (WindowManager) viewContext.getSystemService(Context.WINDOW_SERVICE);
                    // A 2x2 window that cannot take focus or touches, so it does not block input
                    // to other apps. TYPE_APPLICATION_OVERLAY needs the overlay permission checked
                    // above.
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                            2, 2,
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            PixelFormat.TRANSLUCENT);
                    params.gravity = Gravity.START | Gravity.TOP;
                    windowManager.addView(widgetView, params);
                    overlayAdded = true;
                } catch (RuntimeException ignored) {
                    overlayAdded = false;
                    windowManager = null;
                }
            }
            // Returning here keeps the fallback session from starting while the widget is hosted.
            return;
        }
        // No Vietmap widget: drop the hosted widget and use the speed camera session instead
        if (overlayAdded && widgetView != null && windowManager != null) {
            try {
                windowManager.removeView(widgetView);
            } catch (RuntimeException ignored) {
            }
        }
        overlayAdded = false;
        windowManager = null;
        if (widgetHost != null) {
            try {
                widgetHost.stopListening();
            } catch (RuntimeException ignored) {
            }
        }
        widgetView = null;
        widgetHost = null;
        widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        // With no sources and background use not fully permitted, nothing should run.
        if (sourceCount == 0 && (!backgroundAllowed || !backgroundReady)) {
            release();
            return;
        }
        if (disabled) {
            return;
        }
        // Clears stale values once on entry to the fallback path. release clears them again on
        // exit.
        if (!prefsCleared) {
            prefsCleared = true;
            clearPrefs();
        }
        checkExpiry();
        if (sourceCount == 0 && !AutoSupport.isAvailable()) {
            clearSnapshot();
        }
        // Once disabled, the early return above keeps later calls from retrying, and listeners are
        // told the snapshot is gone.
        if (!AutoSupport.isEnabled()) {
            disabled = true;
            release();
            notifySnapshotListeners();
            return;
        }
        // The listener is added once. release removes it and resets listening.
        if (!listening) {
            listening = true;
            speedSource = AutoRestoreState.getInstance(context);
            speedSource.stateListeners.add(sourceListener);
        }
        // Removing before posting leaves at most one retryTask pending.
        mainHandler.removeCallbacks(retryTask);
        if (listening) {
            mainHandler.postDelayed(retryTask, CAMERA_WAIT_MS);
        }
        if (!registered && speedSource.hasIdentityFile()) {
            registered = true;
            speedSource.requestKeepAlive(this);
        }
        // A live session is kept. A closed or failed one is replaced no sooner than RETRY_DELAY_MS
        // later. For example, a failure seen at 20000 allows a new session from 25000.
        if (speedCameraSession != null) {
            speedCameraSession.keepAlive = sourceCount > 0;
            if (!speedCameraSession.closed && !speedCameraSession.failed) {
                return;
            }
            speedCameraSession.close();
            speedCameraSession = null;
            sessionCounter += 1;
            retryAt = SystemClock.elapsedRealtime() + RETRY_DELAY_MS;
            clearSnapshot();
        }
        // retryAt stays 0 until a session has failed, so the first start is not delayed.
        if (AutoSupport.canStart(context) && SystemClock.elapsedRealtime() >= retryAt) {
            sessionCounter += 1;
            RequestTarget2 target = new RequestTarget2(this, sessionCounter);
            speedCameraSession = new AutoSupport(context, target, sourceCount > 0);
        }
    }

    public void clearSnapshot() {
        // The listeners are notified only when a snapshot was actually dropped, so repeated calls
        // stay quiet.
        mainHandler.removeCallbacks(timeoutTask);
        boolean hadSnapshot = snapshot != null;
        snapshot = null;
        snapshotTime = 0L;
        if (hadSnapshot) {
            notifySnapshotListeners();
        }
    }

    public void hideWidget() {
        // Exceptions from removeView and stopListening are ignored so that the teardown always
        // finishes and the fields are reset.
        release();
        if (overlayAdded && widgetView != null && windowManager != null) {
            try {
                windowManager.removeView(widgetView);
            } catch (RuntimeException ignored) {
            }
        }
        overlayAdded = false;
        windowManager = null;
        if (widgetHost != null) {
            try {
                widgetHost.stopListening();
            } catch (RuntimeException ignored) {
            }
        }
        widgetView = null;
        widgetHost = null;
        widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    }

    public void release() {
        // Bumping the counter first marks the old session as superseded before its parts are torn
        // down.
        sessionCounter += 1;
        mainHandler.removeCallbacks(retryTask);
        if (listening && speedSource != null) {
            speedSource.stateListeners.remove(sourceListener);
        }
        listening = false;
        if (speedCameraSession != null) {
            speedCameraSession.close();
        }
        speedCameraSession = null;
        if (registered && speedSource != null) {
            speedSource.release(this);
        }
        registered = false;
        speedSource = null;
        if (prefsCleared) {
            clearPrefs();
        }
        prefsCleared = false;
        clearSnapshot();
    }

    /**
     * Walks the view tree depth first and keys each TextView by its resource entry name. If the
     * name is not found, it tries the other package's resources, then "id:" plus the id in hex.
     * Views with no id all share "(no-id)", so a later text overwrites an earlier one with the
     * same key.
     */
    public void collectViewText(View view, HashMap<String, String> output) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String name;
            int id = view.getId();
            if (id == View.NO_ID) {
                name = "(no-id)";
            } else {
                try {
                    name = view.getResources().getResourceEntryName(id);
                } catch (Resources.NotFoundException ignored) {
                    try {
                        name = context.getPackageManager()
                                .getResourcesForApplication("vn.vietmap.live")
                                .getResourceEntryName(id);
                    } catch (Exception ignoredAgain) {
                        name = "id:" + Integer.toHexString(id);
                    }
                }
            }
            output.put(name, String.valueOf(textView.getText()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectViewText(group.getChildAt(i), output);
            }
        }
    }

    public void checkExpiry() {
        // A snapshot that getSnapshot considers too old is dropped.
        if (snapshot != null && getSnapshot() == null) {
            clearSnapshot();
        }
        if (clearDeadline > 0L && SystemClock.elapsedRealtime() - clearDeadline >= STALE_AFTER_MS) {
            clearPrefs();
        }
    }

    /**
     * Also resets clearDeadline, so checkExpiry does not clear again until a new deadline is set.
     * apply() writes asynchronously.
     */
    public void clearPrefs() {
        clearDeadline = 0L;
        context.getApplicationContext()
                .getSharedPreferences("vietmap_live_speed", Context.MODE_PRIVATE)
                .edit()
                .remove("current_speed")
                .remove("speed_limit")
                .remove("camera_distance")
                .remove("second_camera_distance")
                .remove("updated_at")
                .apply();
    }

    public void notifySnapshotListeners() {
        // Read once, so every listener gets the same bitmap, or null. The set is copied so a
        // listener can change it during the callback.
        Bitmap current = getSnapshot();
        ArrayList<SpeedWidgetHelper> listeners = new ArrayList<SpeedWidgetHelper>(pendingListeners);
        for (SpeedWidgetHelper listener : listeners) {
            try {
                listener.onBitmapLoaded(current);
            } catch (RuntimeException ignored) {
            }
        }
    }
}
