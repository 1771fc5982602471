/*
 * Runs one launcher view action picked by code: 0 refreshes, 1 opens the launcher setup screen, 2
 * calls handleExitIfNeeded, and any other code hides the quick panel and enables a dashboard.
 */
package com.garlalio.internal;

import com.garlalio.youtube.DuoLauncherLayout;
import com.garlalio.youtube.LauncherSetupActivity;

public final class ViewActionTask implements Runnable {
    public final int action;
    public final LauncherView launcherView;

    public ViewActionTask(LauncherView launcherView, int i) {
        this.action = i;
        this.launcherView = launcherView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        LauncherView launcherView = this.launcherView;
        switch (i) {
            case 0:
                launcherView.refresh();
                break;
            case 1:
                launcherView.getContext().startActivity(LauncherSetupActivity.createIntent(launcherView.getContext()));
                break;
            case 2:
                launcherView.handleExitIfNeeded();
                break;
            default:
                DuoLauncherLayout duoLauncherLayout = launcherView.playerController;
                // The player controller's dashboard takes precedence; only without it is the
                // standalone dashboard view enabled, and then only when both the controller and
                // the view exist.
                if (duoLauncherLayout != null) {
                    duoLauncherLayout.setQuickVisible(false);
                    duoLauncherLayout.dashboard.enable();
                } else if (launcherView.dashboardController != null) {
                    DashboardView dashboardView = launcherView.dashboardView;
                    if (dashboardView != null) {
                        dashboardView.enable();
                    }
                }
                break;
        }
    }
}
