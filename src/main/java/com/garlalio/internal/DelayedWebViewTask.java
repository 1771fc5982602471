package com.garlalio.internal;

import android.webkit.WebView;

/**
 * A delayed step of CarBrowserActivity on the WebView it was posted for (ignored once another
 * view took over): kind 0 opens the first result of a voice search, kind 1 injects the page
 * scripts after a load.
 */
public final class DelayedWebViewTask implements Runnable {
    public final CarBrowserActivity activity;
    public final WebView view;
    public final int kind;

    public DelayedWebViewTask(CarBrowserActivity activity, WebView view, int kind) {
        this.activity = activity;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            CarBrowserActivity.invokeOpenFirstSearchResult(activity, view);
        } else {
            CarBrowserActivity.invokeOnWebViewCreated(activity, view);
        }
    }
}
