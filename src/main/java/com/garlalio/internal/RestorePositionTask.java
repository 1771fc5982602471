package com.garlalio.internal;

import android.webkit.WebView;

/**
 * Delayed seek of a newly loaded video page of CarBrowserActivity, dropped when a newer request,
 * another page or another WebView took over. kind 0 restores the saved position (only a positive
 * one); kind 1 takes over the position the media service was playing (0 included).
 */
public final class RestorePositionTask implements Runnable {
    public final CarBrowserActivity activity;
    public final int requestId;
    public final WebView view;
    public final String url;
    public final long positionMs;
    public final int kind;

    public RestorePositionTask(CarBrowserActivity activity, int requestId, WebView view, String url, long positionMs, int kind) {
        this.activity = activity;
        this.requestId = requestId;
        this.view = view;
        this.url = url;
        this.positionMs = positionMs;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            CarBrowserActivity.invokePositionRestored(activity, requestId, view, url, positionMs);
        } else {
            CarBrowserActivity.forwardSeekWebViewPosition(activity, requestId, view, url, positionMs);
        }
    }
}
