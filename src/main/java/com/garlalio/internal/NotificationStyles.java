package com.garlalio.internal;

import android.app.Notification;

/**
 * Helper tạo {@link android.app.Notification.Style}.
 */
public abstract class NotificationStyles {

    /**
     * The "decorated" notification style for custom content views.
     */
    public static Notification.Style decoratedStyle() {
        // Returns a new instance on each call. This class needs API level 24 or higher.
        return new Notification.DecoratedCustomViewStyle();
    }
}
