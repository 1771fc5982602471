/*
 * Static helper that sets a MIME type and content Uri on a notification message and returns that
 * same message.
 */
package com.garlalio.internal;

import android.app.Notification;
import android.net.Uri;

public abstract class MessagingStyleHelper {
    public static Notification.MessagingStyle.Message setData(Notification.MessagingStyle.Message message, String str, Uri uri) {
        return message.setData(str, uri);
    }
}
