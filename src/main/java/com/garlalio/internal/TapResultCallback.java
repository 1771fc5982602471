package com.garlalio.internal;

import android.webkit.ValueCallback;
import android.webkit.WebView;

/** Once the activation guard is in the page, taps the view at (x, y) so the page gets a user activation. */
public final class TapResultCallback implements ValueCallback {
    public final WebView webView;
    public final long downTime;
    public final float x;
    public final float y;

    public TapResultCallback(WebView webView, long downTime, float x, float y) {
        this.webView = webView;
        this.downTime = downTime;
        this.x = x;
        this.y = y;
    }

    @Override
    public void onReceiveValue(Object value) {
        KeyUtils.dispatchTap(this.webView, this.downTime, this.x, this.y);
    }
}
