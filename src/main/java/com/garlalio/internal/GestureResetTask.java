package com.garlalio.internal;

import com.garlalio.youtube.DuoLauncherLayout;

/** Posted 1800 ms after each handled swipe: drops the sweep the gesture tracker still holds. */
public final class GestureResetTask implements Runnable {
    public final DuoLauncherLayout layout;

    public GestureResetTask(DuoLauncherLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.resetGesture();
    }
}
