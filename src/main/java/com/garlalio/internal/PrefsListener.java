/*
 * Reacts only to the car greeting key, and rechecks the setting through GreetingController instead
 * of reading the changed store passed in.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

/** Cancels the scheduled car greeting once the greeting is switched off. */
public final class PrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final GreetingController controller;
    public final Handler handler;
    public final Context context;

    public PrefsListener(GreetingController controller, Handler handler, Context context) {
        this.controller = controller;
        this.handler = handler;
        this.context = context;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("car_greeting_enabled".equals(key) && !GreetingController.isEnabled(context)) {
            // Posting runs cancelScheduled on the handler's looper after this callback returns,
            // not inside the preference change itself.
            handler.post(controller::cancelScheduled);
        }
    }
}
