package com.garlalio.internal;

/**
 * A pane's actions: kind 0 is the coalesced surface update (AppLauncherView.scheduleUpdate), 1 the
 * retry button, any other kind the pane menu button.
 */
public final class DelayedUpdateTask implements Runnable {
    public final AppLauncherView pane;
    public final int kind;

    public DelayedUpdateTask(AppLauncherView pane, int kind) {
        this.pane = pane;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                pane.resizeSurface();
                return;
            case 1:
                pane.refreshTarget();
                return;
            default:
                pane.pane.showPaneMenu(pane);
        }
    }
}
