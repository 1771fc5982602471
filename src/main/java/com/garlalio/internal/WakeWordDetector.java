/*
 * Adds itself to WakeRegistry.detectors and a preference listener on construction, removes both in
 * close, and calls WakeRegistry.refresh after each change. isWakeReady requires the bubble
 * enabled, the host attached, shown and window-visible, voice settings and cavi_wake_enabled on,
 * audio permission granted and WakeSupport permitting.
 */
package com.garlalio.internal;

import android.content.Context;
import android.view.View;

public final class WakeWordDetector implements AutoCloseable {
    public final PrefsChangeRouter listenerRegistry = new PrefsChangeRouter(this, 24);
    public final CaviBubbleView host;
    public final Context context;
    public final boolean enabled;
    public final DelayedTask wakeCallback;
    public final BooleanSupplierAdapter wakeState;

    public WakeWordDetector(CaviBubbleView host, Context context, boolean z, BooleanSupplierAdapter booleanSupplierAdapter, DelayedTask delayedTask) {
        this.host = host;
        // Keeps the application context rather than the caller's, so the detector does not hold an
        // activity context.
        this.context = context.getApplicationContext();
        this.enabled = z;
        this.wakeCallback = delayedTask;
        this.wakeState = booleanSupplierAdapter;
        WakeRegistry.prepare();
        WakeRegistry.detectors.add(this);
        CarViewPrefs.getCarviewPreferences(context).registerOnSharedPreferenceChangeListener(this.listenerRegistry);
        WakeRegistry.refresh();
    }

    public final boolean isWakeReady() {
        if (((CaviBubbleView) this.wakeState.target).enabled) {
            View view = this.host;
            // A window visibility of 0 is View.VISIBLE.
            if (view.isAttachedToWindow() && view.isShown() && view.getWindowVisibility() == 0) {
                Context context = this.context;
                // cavi_wake_enabled defaults to false when unset, and checkSelfPermission returns
                // 0 only when RECORD_AUDIO is granted.
                if (CarViewPrefs.isVoiceAssistantEnabled(context) && CarViewPrefs.isVoiceControlEnabled(context) && CarViewPrefs.getCarviewPreferences(context).getBoolean("cavi_wake_enabled", false) && context.checkSelfPermission("android.permission.RECORD_AUDIO") == 0 && WakeSupport.isPermitted(context)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void close() {
        WakeRegistry.detectors.remove(this);
        CarViewPrefs.getCarviewPreferences(this.context).unregisterOnSharedPreferenceChangeListener(this.listenerRegistry);
        WakeRegistry.refresh();
    }
}
