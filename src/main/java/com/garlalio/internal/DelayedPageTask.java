package com.garlalio.internal;

/**
 * Delayed check of CarBrowserActivity after a page became ready (kind 0): a voice search that
 * asked to play its first result goes on to open it.
 */
public final class DelayedPageTask implements Runnable {
    public final CarBrowserActivity activity;
    public final int kind;

    public DelayedPageTask(CarBrowserActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        CarBrowserActivity.invokeRunAutoFullscreen(activity);
    }
}
