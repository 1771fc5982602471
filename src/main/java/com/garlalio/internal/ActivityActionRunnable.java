/*
 * Runnable that acts on a held Activity, recreating it when mode is 0 and finishing it for any
 * other mode.
 */
package com.garlalio.internal;

import android.app.Activity;

public final class ActivityActionRunnable implements Runnable {
    public final int mode;
    public final Activity activity;

    public ActivityActionRunnable(Activity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.activity.recreate();
                return;
            // Any mode other than 0, not just 1, ends in finish().
            default:
                this.activity.finish();
                return;
        }
    }
}
