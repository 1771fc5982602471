/*
 * Gets an activity's platform back-invoked dispatcher; the call needs API level 33.
 */
package com.garlalio.internal;

import android.app.Activity;

public abstract class OnBackInvokedDispatcherCompat {
    public static android.window.OnBackInvokedDispatcher dispatcherOf(Activity activity) {
        return activity.getOnBackInvokedDispatcher();
    }
}
