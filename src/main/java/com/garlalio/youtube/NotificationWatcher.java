/*
 * Keeps a MainThreadValueHolder set to the newest active status bar notification that
 * ShareState.parseNotification accepts, or null. start enables it and scans the notifications from
 * the supplier; posted and removed notifications update the value, rescanning only when the shown
 * notification changes unparseably or goes away. stop and release clear the value, and release
 * also unregisters the preference listener registered in the constructor.
 */
package com.garlalio.youtube;

import android.content.Context;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;

import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.MainThreadValueHolder;
import com.garlalio.internal.ShareState;
import com.garlalio.internal.ValueObserver;

import java.util.function.Supplier;

/** Tracks the newest matching status bar notification and pushes it into a value holder. */
final class NotificationWatcher {
    public final Context context;
    public final MainThreadValueHolder sink;
    public final Supplier<StatusBarNotification[]> notificationSource;
    public final SharedPreferences prefs;
    public final GuidancePrefsListener prefsListener = new GuidancePrefsListener(this);
    public boolean enabled;

    public NotificationWatcher(
            Context context,
            MainThreadValueHolder sink,
            Supplier<StatusBarNotification[]> notificationSource) {
        this.context = context;
        this.sink = sink;
        this.notificationSource = notificationSource;
        prefs = CarViewPrefs.getCarviewPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    /**
     * Balances the listener registration done in the constructor.
     */
    public void release() {
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        stop();
    }

    public void start() {
        enabled = true;
        // sink.ready follows enabled, and both are set before the first scan.
        sink.ready = true;
        refresh();
    }

    public void stop() {
        enabled = false;
        sink.ready = false;
        sink.setValue(null);
    }

    public void onNotificationPosted(StatusBarNotification notification) {
        if (!enabled || !ShareState.isEnabled(context)) return;
        ValueObserver light = ShareState.parseNotification(notification);
        // A parseable notification replaces the value directly, without comparing its post time to
        // the current one.
        if (light != null) {
            sink.setValue(light);
        } else if (notification != null
                && sink.value != null
                && notification.getKey().equals(sink.value.key)) {
            refresh();
        }
    }

    public void onNotificationRemoved(StatusBarNotification notification) {
        // Removing any other notification leaves the value as is.
        if (notification != null
                && sink.value != null
                && notification.getKey().equals(sink.value.key)) {
            refresh();
        }
    }

    public final void refresh() {
        ValueObserver latest = null;
        if (enabled && ShareState.isEnabled(context)) {
            try {
                long newest = Long.MIN_VALUE;
                StatusBarNotification[] active = notificationSource.get();
                if (active != null) {
                    for (StatusBarNotification notification : active) {
                        ValueObserver light = ShareState.parseNotification(notification);
                        // With >=, a later entry with an equal post time wins.
                        if (light != null && notification.getPostTime() >= newest) {
                            latest = light;
                            newest = notification.getPostTime();
                        }
                    }
                }
            } catch (RuntimeException ignored) {
            }
        }
        // Always sets the value, so a disabled watcher or disabled ShareState clears it to null.
        sink.setValue(latest);
    }
}
