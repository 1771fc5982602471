/*
 * Asks a secondary display's remote controller to open a navigation URI, then posts the result
 * back to the main handler as a MapsAvailabilityTask. A task that is out of date does nothing.
 */
package com.garlalio.internal;

import com.garlalio.youtube.ILauncherDisplay;

public final class NavigationLaunchTask implements Runnable {
    public final AppLauncherView controller;
    public final SecondaryDisplay target;
    public final int requestId;
    public final int generation;
    public final String packageName;
    public final String uri;
    public final boolean silent;

    public NavigationLaunchTask(AppLauncherView controller, SecondaryDisplay target, int requestId, int generation, String packageName, String uri, boolean silent) {
        this.controller = controller;
        this.target = target;
        this.requestId = requestId;
        this.generation = generation;
        this.packageName = packageName;
        this.uri = uri;
        this.silent = silent;
    }

    @Override
    public void run() {
        AppLauncherView controller = this.controller;
        SecondaryDisplay target = this.target;
        int requestId = this.requestId;
        int generation = this.generation;
        String packageName = this.packageName;
        String uri = this.uri;
        boolean silent = this.silent;
        // Runs only if the target is still current for this request id and the generation captured
        // at creation still equals the controller's dpi; otherwise a later request has taken over.
        if (!controller.isCurrent(target, requestId) || generation != controller.dpi) {
            return;
        }
        try {
            // One specific package name is sent to openWaze; every other package goes to openMaps,
            // on the same display id with the same URI and silent flag.
            if (packageName.equals("com.waze")) {
                ILauncherDisplay remote = target.remote;
                if (remote == null) {
                    throw new IllegalStateException("Controller required");
                }
                remote.openWaze(target.displayId, uri, silent);
            } else {
                ILauncherDisplay remote = target.remote;
                if (remote == null) {
                    throw new IllegalStateException("Controller required");
                }
                remote.openMaps(target.displayId, uri, silent);
            }
            // The follow-up is posted to the main handler with status 0 after the remote call
            // succeeds.
            controller.pane.mainHandler.post(new MapsAvailabilityTask(controller, target, requestId, generation, 0));
        } catch (Exception ignored) {
            // A missing remote controller and any exception from the remote call both lead to the
            // same follow-up, posted with status 1.
            controller.pane.mainHandler.post(new MapsAvailabilityTask(controller, target, requestId, generation, 1));
        }
    }
}
