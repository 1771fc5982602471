package com.garlalio.internal;

import android.os.SystemClock;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * When the script found a video ("true"), taps the view so the armed guard requests fullscreen
 * with a user activation: at (x, y), or at the centre when no point was given (x or y negative).
 */
public final class ManualFullscreenCallback implements ValueCallback {
    public final WebView webView;
    public final float x;
    public final int width;
    public final float y;
    public final int height;

    public ManualFullscreenCallback(WebView webView, float x, int width, float y, int height) {
        this.webView = webView;
        this.x = x;
        this.width = width;
        this.y = y;
        this.height = height;
    }

    @Override
    public void onReceiveValue(Object value) {
        if (!"true".equals(value)) {
            return;
        }
        boolean centre = this.x < 0 || this.y < 0;
        KeyUtils.dispatchTap(this.webView, SystemClock.uptimeMillis(), centre ? this.width / 2f : this.x, centre ? this.height / 2f : this.y);
    }
}
