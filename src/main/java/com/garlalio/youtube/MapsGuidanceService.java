/*
 * Forwards the system's notification callbacks to one NotificationWatcher that exists only while
 * the listener is connected. Connecting builds the watcher if none exists, giving it
 * ShareState.holder and a way to fetch the active notifications, then starts it. Disconnecting or
 * destroying releases it and clears the field.
 */
package com.garlalio.youtube;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.garlalio.internal.ShareState;

/**
 * The notification listener behind Maps guidance: while connected, a NotificationWatcher turns
 * the turn-by-turn notification of Google Maps into ShareState.holder's value.
 */
public final class MapsGuidanceService extends NotificationListenerService {
    public NotificationWatcher watcher;

    @Override
    public void onListenerConnected() {
        // Built only when none exists, so a second connect without a disconnect restarts the same
        // watcher.
        if (watcher == null) {
            watcher = new NotificationWatcher(this, ShareState.holder, this::getActiveNotifications);
        }
        watcher.start();
    }

    @Override
    public void onListenerDisconnected() {
        release();
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        // Callbacks that arrive while no watcher exists are dropped.
        if (watcher != null) {
            watcher.onNotificationPosted(notification);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification notification) {
        if (watcher != null) {
            watcher.onNotificationRemoved(notification);
        }
    }

    private void release() {
        if (watcher != null) {
            watcher.release();
            watcher = null;
        }
    }
}
