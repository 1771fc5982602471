package com.garlalio.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nghien.carviewapp.duodirect.auto.R;

import java.util.LinkedHashSet;
import java.util.UUID;

/**
 * Holds the latest following-distance alert. Producers publish alerts whose samples run
 * through a shared filter; listeners are `Runnable`s notified on the main thread after
 * every publish.
 */
public abstract class DistanceTracker {

    /**
     * Every publish runs listeners here, on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Not thread-safe. Publishing iterates a copy, so listeners may add or remove themselves while
     * being called.
     */
    public static final LinkedHashSet<Runnable> listeners = new LinkedHashSet<>();

    /**
     * Volatile so other threads read the latest alert without taking the lock.
     */
    public static volatile CameraAlert current = CameraAlert.empty();

    // Shared filter that every producer routes its samples through.
    public static final DistanceFilter filter = new DistanceFilter();

    /**
     * Stable identifier for the current sample source. Reset the filter
     * whenever this id changes so samples from different producers don't mix.
     */
    public static String source = "";

    public static boolean remoteActive;
    public static boolean hasNewSample;

    static {
        // NaN marks an empty filter with no sample yet.
        filter.value = Float.NaN;
        UUID.randomUUID().toString();
    }

    public static boolean isFollowingDistanceEnabled(Context ctx) {
        return CarViewPrefs.getCarviewPreferences(ctx).getBoolean("following_distance_enabled", false);
    }

    public static void setEnabled(Context ctx, boolean enabled) {
        CarViewPrefs.getCarviewPreferences(ctx).edit().putBoolean("following_distance_enabled", enabled).apply();
        // Push an empty update so listeners refresh.
        publish(CameraAlert.empty());
    }

    /**
     * Run the alert's sample through the shared filter and return the
     * filtered reading.
     */
    public static synchronized TimedThreshold evaluateSample(
            CameraAlert alert, long now) {
        // Local samples are ignored while a remote source is active. They also need a visible,
        // fresh alert with a finite speed above zero.
        if (isStoppedOrErrorState(alert)) {
            // Stopped or error states clear the filter instead of feeding it.
            resetState();
        } else if (!remoteActive && alert.visible && alert.isFresh(now)
            && Float.isFinite(alert.speed) && alert.speed > 0f) {
            boolean approaching = false;
            // A walk estimate always counts as approaching. A walk alert counts only when
            // confirmed and not speed-dependent.
            if (alert.type == R.string.distance_walk_estimate
                || (alert.type == R.string.distance_walk_alert && alert.valid && !alert.speedDependent)) {
                approaching = true;
            }
            if (filter.offer(alert.speed, alert.timestamp, now, approaching)) {
                hasNewSample = true;
            }
        }
        // Returns the filter's reading even when this alert fed nothing.
        return filter.readAt(now);
    }

    /**
     * Switch the active source id. If it differs from the last, the shared
     * filter resets so the new source's samples start from a clean window.
     */
    public static synchronized void setSource(String newSource) {
        // The same id is a no-op, so repeated calls keep the filter's window.
        if (source.equals(newSource)) return;
        // Lock order is the class, then the filter, as everywhere here. Keep it that way to avoid
        // deadlock.
        synchronized (filter) {
            filter.value = Float.NaN;
            filter.timestampMs = 0L;
            filter.approaching = false;
        }
        source = newSource;
        hasNewSample = false;
        // Clears the remote flag too. publishRemote sets it again after switching.
        remoteActive = false;
    }

    /**
     * Publish an alert update to every listener. Called from any thread
     * (posts to main via {@link Handler}).
     */
    public static void publish(CameraAlert alert) {
        // Calls off the main thread repost themselves and return at once, so work happens later.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> publish(alert));
            return;
        }
        synchronized (DistanceTracker.class) {
            evaluateSample(alert, android.os.SystemClock.elapsedRealtime());
            current = alert;
        }
        // Listeners run outside the class lock, so other threads are not blocked while they run.
        for (Runnable r : new java.util.ArrayList<>(listeners)) {
            r.run();
        }
    }

    /**
     * Clears the remote-source flag and then publishes the alert like
     * {@link #publish(CameraAlert)}.
     */
    public static void publishLocal(CameraAlert alert) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> publishLocal(alert));
            return;
        }
        synchronized (DistanceTracker.class) {
            // Clearing the flag first lets the following publish feed this local sample into the
            // filter.
            remoteActive = false;
        }
        publish(alert);
    }

    /**
     * Publish a REMOTE alert. The remote sample is only taken into the filter
     * when it is finite, non-negative, at most five seconds old and newer than
     * the filter's last sample.
     */
    public static void publishRemote(CameraAlert alert, String sourceTag,
                                     float serverSpeed, long serverTs, boolean approaching) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> publishRemote(alert, sourceTag, serverSpeed, serverTs, approaching));
            return;
        }
        synchronized (DistanceTracker.class) {
            if (isStoppedOrErrorState(alert)) {
                resetState();
            } else {
                // A different tag resets the filter, so samples from two servers never mix.
                setSource("remote:" + sourceTag);
                long now = android.os.SystemClock.elapsedRealtime();
                boolean accepted = false;
                synchronized (filter) {
                    // serverTs must share the elapsedRealtime clock. For example, with now at
                    // 12000, a timestamp of 7000 is rejected, while 7001 is accepted.
                    if (Float.isFinite(serverSpeed) && serverSpeed >= 0f && serverTs > 0L && now >= serverTs
                            && now - serverTs < 5000L && serverTs > filter.timestampMs) {
                        filter.value = serverSpeed;
                        filter.timestampMs = serverTs;
                        filter.approaching = approaching;
                        accepted = true;
                    }
                }
                if (accepted) {
                    hasNewSample = true;
                }
                // Stays set even when the sample is rejected, which keeps blocking local samples.
                remoteActive = true;
            }
            // Unlike publish, the alert is stored without passing through evaluateSample.
            current = alert;
        }
        for (Runnable r : new java.util.ArrayList<>(listeners)) {
            r.run();
        }
    }

    /** Clear filter + source tag (usually after a source loss). */
    public static synchronized void resetState() {
        synchronized (filter) {
            filter.value = Float.NaN;
            filter.timestampMs = 0L;
            filter.approaching = false;
        }
        if (!hasNewSample) {
            source.isEmpty();
        }
        source = "";
        hasNewSample = false;
        remoteActive = false;
    }

    public static boolean isStoppedOrErrorState(CameraAlert alert) {
        int type = alert.type;
        // Path uncertainty counts only once confirmed; unconfirmed, it falls through to the list.
        if (type == R.string.distance_path_uncertain && alert.valid) return true;
        return type == R.string.distance_stopped
            || type == R.string.distance_starting
            || type == R.string.distance_camera_changed
            || type == R.string.distance_hot
            || type == R.string.distance_permission
            || type == R.string.distance_usb_permission
            || type == R.string.distance_start_failed
            || type == R.string.distance_model_error
            || type == R.string.distance_camera_error;
    }

}
