/*
 * Keyguard dismissal callback for MapsGuidanceActivity that runs a stored Runnable only after the
 * lock screen is dismissed successfully.
 */
package com.garlalio.internal;

import android.app.KeyguardManager;

import com.garlalio.youtube.MapsGuidanceActivity;

public final class KeyguardDismissHandler extends KeyguardManager.KeyguardDismissCallback {
    public final MapsGuidanceActivity activity;
    public final Runnable onDismissed;

    public KeyguardDismissHandler(MapsGuidanceActivity mapsGuidanceActivity, Runnable runnable) {
        this.activity = mapsGuidanceActivity;
        this.onDismissed = runnable;
    }

    /**
     * Cancel and error do nothing, leaving keyguardRequested as it was.
     */
    @Override
    public final void onDismissCancelled() {
    }

    @Override
    public final void onDismissError() {
    }

    @Override
    public final void onDismissSucceeded() {
        MapsGuidanceActivity mapsGuidanceActivity = this.activity;
        // Cleared before the lifecycle check, so the flag resets even when the activity is
        // finishing or destroyed and the Runnable is skipped.
        mapsGuidanceActivity.keyguardRequested = false;
        if (mapsGuidanceActivity.isFinishing() || this.activity.isDestroyed()) {
            return;
        }
        this.onDismissed.run();
    }
}
