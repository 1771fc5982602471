package com.garlalio.internal;

/**
 * Runnable that applies one action to a PlaylistScreen, chosen by the action code passed at
 * construction. Code 0 refreshes, 1 and 2 step count down or up and redraw, and any other code
 * resets index to 0 before refreshing.
 */
public final class ViewActionRunnable implements Runnable {
    public final PlaylistScreen view;
    public final int action;

    public ViewActionRunnable(PlaylistScreen view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void run() {

        // Any code other than 0, 1 or 2 falls to the default branch.
        switch (action) {
            case 0:
                this.view.refresh();
                break;
            case 1:
                // The count steps change count by exactly 1 and only request a redraw, without a
                // refresh.
                this.view.count--;
                this.view.invalidate();
                break;
            case 2:
                this.view.count++;
                this.view.invalidate();
                break;
            default:
                // index is reset before refresh, so the refresh starts from the first entry.
                this.view.index = 0;
                this.view.refresh();
        }
    }
}
