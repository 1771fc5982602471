package com.garlalio.internal;

/**
 * One Runnable type covers many CarBrowserActivity actions, each selected by taskId. The id is
 * fixed at construction, so the same instance always runs the same action and can be passed to
 * removeCallbacks.
 */
public final class SwitchRunnable implements Runnable {
    public final int taskId;
    public final CarBrowserActivity target;

    /**
     * id must match the case numbers below. Changing a number here changes what every existing
     * creation site runs.
     */
    public SwitchRunnable(CarBrowserActivity value, int id) {
        this.taskId = id;
        this.target = value;
    }

    @Override
    public final void run() {
        int index = this.taskId;
        CarBrowserActivity cb = this.target;
        switch (index) {
            case 0:
                CarBrowserActivity.forwardUpdateControls(cb);
                return;
            case 1:
                CarBrowserActivity.forwardRefreshPlayer(cb);
                return;
            case 2:
                CarBrowserActivity.forwardUpdateProgress(cb);
                return;
            case 3:
                CarBrowserActivity.forwardShowControls(cb);
                return;
            case 4:
                CarBrowserActivity.forwardHideControls(cb);
                return;
            case 5:
                CarBrowserActivity.forwardRefreshToolbar(cb);
                return;
            case 6:
                CarBrowserActivity.forwardUpdateToolbar(cb);
                return;
            case 7:
                CarBrowserActivity.onViewReset(cb);
                return;
            case 8:
                CarBrowserActivity.forwardRefreshState(cb);
                return;
            case 9:
                CarBrowserActivity.forwardRefreshVideo(cb);
                return;
            case 10:
                CarBrowserActivity.forwardRefreshUrlBar(cb);
                return;
            case 11:
                CarBrowserActivity.forwardUpdateTimer(cb);
                return;
            case 12:
                CarBrowserActivity.forwardRefreshMenu(cb);
                return;
            case 13:
                CarBrowserActivity.forwardUpdateState(cb);
                return;
            case 14:
                CarBrowserActivity.forwardResetBars(cb);
                return;
            case 15:
                CarBrowserActivity.forwardUpdateLoading(cb);
                return;
            case 16:
                CarBrowserActivity.forwardRefreshOverlay(cb);
                return;
            case 17:
                CarBrowserActivity.forwardUpdatePosition(cb);
                return;
            case 18:
                CarBrowserActivity.forwardUpdateExtras(cb);
                return;
            case 19:
                CarBrowserActivity.forwardRefreshPosition(cb);
                return;
            case 20:
                CarBrowserActivity.forwardUpdateButtons(cb);
                return;
            case 21:
                CarBrowserActivity.forwardRefreshTitle(cb);
                return;
            case 22:
                CarBrowserActivity.forwardRefreshLayout(cb);
                return;
            case 23:
                CarBrowserActivity.forwardRefreshButtons(cb);
                return;
            // Unlike the other cases, this one calls an instance method directly rather than a
            // static forwarder.
            case 24:
                cb.refresh();
                return;
            case 25:
                CarBrowserActivity.forwardUpdateOverlay(cb);
                return;
            case 26:
                CarBrowserActivity.forwardRefreshSeek(cb);
                return;
            case 27:
                CarBrowserActivity.hideOverlays(cb);
                return;
            case 28:
                CarBrowserActivity.forwardRefreshControls(cb);
                return;
            // Every id outside 0..28, including negative ones, resets the fullscreen state.
            default:
                CarBrowserActivity.resetFullscreenState(cb);
                return;
        }
    }
}
