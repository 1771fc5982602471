package com.garlalio.internal;

/** The launcher's dashboard tile: turns the dashboard on. */
public final class DashboardAction implements Runnable {
    public final DashboardView dashboard;
    public final int kind;

    public DashboardAction(DashboardView dashboard, int kind) {
        this.dashboard = dashboard;
        this.kind = kind;
    }

    @Override
    public void run() {
        dashboard.enable();
    }
}
