package com.garlalio.internal;

/**
 * A delayed CarBrowserActivity step that carries the request id it was posted for, so a stale one
 * does nothing: kind 0 re-applies the fullscreen scripts (a resume attempt after a load), kind 1
 * drops a pending seek whose load never finished (the 15 s timeout).
 */
public final class DelayedLoadTask implements Runnable {
    public final CarBrowserActivity activity;
    public final int requestId;
    public final int kind;

    public DelayedLoadTask(CarBrowserActivity activity, int requestId, int kind) {
        this.activity = activity;
        this.requestId = requestId;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            CarBrowserActivity.forwardRefreshVideoState(activity, requestId);
        } else {
            CarBrowserActivity.forwardSeekDone(activity, requestId);
        }
    }
}
