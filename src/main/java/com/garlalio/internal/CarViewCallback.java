package com.garlalio.internal;

import com.garlalio.youtube.LauncherDemoCarActivity;

/**
 * Ends the demo car activity: kind 0 when its launcher view asks to exit, 1 when the car
 * connection goes away.
 */
public final class CarViewCallback implements Runnable {
    public final LauncherDemoCarActivity activity;
    public final int kind;

    public CarViewCallback(LauncherDemoCarActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.finishAndExit();
    }
}
