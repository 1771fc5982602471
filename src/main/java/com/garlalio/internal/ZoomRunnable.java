package com.garlalio.internal;

import android.webkit.WebView;

/**
 * Runs once a pinch burst on the car screen has ended: the page is scrolled so the point under
 * the pinch focus comes to the middle of the view (WebView's zoom steps keep the view centre
 * fixed). A negative focus means the gesture had no position, so nothing moves.
 */
public final class ZoomRunnable implements Runnable {
    public final BrowserController controller;

    public ZoomRunnable(BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        float x = controller.zoomFocusX, y = controller.zoomFocusY;
        WebView web = controller.getActiveWebView();
        if (web == null || x < 0f || y < 0f || !Float.isFinite(x) || !Float.isFinite(y)) return;
        web.scrollBy(Math.round(x - web.getWidth() / 2f), Math.round(y - web.getHeight() / 2f));
    }
}
