package com.garlalio.internal;

import android.os.RemoteException;

/**
 * Sends one touch from the car (a tap, or a swipe from start to end) to a pane's display, off the
 * main thread. A touch for a display the pane has since replaced is dropped; the pane's busy flag
 * is cleared either way so the next touch can go.
 */
public final class ForwardTouchTask implements Runnable {
    public final AppLauncherView pane;
    public final SecondaryDisplay target;
    public final int generation;
    public final int startX, startY, endX, endY;
    public final long duration;
    public final boolean tap;

    public ForwardTouchTask(AppLauncherView pane, SecondaryDisplay target, int generation, int startX, int startY,
            int endX, int endY, long duration, boolean tap) {
        this.pane = pane;
        this.target = target;
        this.generation = generation;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.duration = duration;
        this.tap = tap;
    }

    @Override
    public void run() {
        try {
            if (pane.isCurrent(target, generation) && target.remote != null) {
                target.remote.gesture(target.displayId, startX, startY, endX, endY, duration, tap);
            }
        } catch (RemoteException | RuntimeException ignored) {
            // A lost touch is not retried: the user touches again.
        } finally {
            pane.busy.set(false);
        }
    }
}
