package com.garlalio.internal;

import android.os.RemoteException;

/**
 * Starts the pane's app on its display, off the main thread; the outcome goes back to the pane
 * (SlotUpdateTask 1 on success, 2 on failure), which drops it if the display was replaced meanwhile.
 */
public final class ActivityLaunchTask implements Runnable {
    public final AppLauncherView pane;
    public final SecondaryDisplay display;
    public final int generation;
    public final String component;

    public ActivityLaunchTask(AppLauncherView pane, SecondaryDisplay display, int generation, String component) {
        this.pane = pane;
        this.display = display;
        this.generation = generation;
        this.component = component;
    }

    @Override
    public void run() {
        int outcome = 1;
        try {
            display.remote.launch(display.displayId, component);
        } catch (RemoteException | RuntimeException e) {
            outcome = 2;
        }
        pane.pane.mainHandler.post(new SlotUpdateTask(pane, display, generation, outcome));
    }
}
