package com.garlalio.internal;

import android.webkit.WebView;

import java.util.function.Consumer;

/**
 * Closing of the licence-status dialog (DeviceIds.show). Kind 1, car browser: the WebView paused
 * for the dialog resumes, then the follow-up runs.
 */
public final class DismissListener implements Consumer<Runnable> {
    public final int kind;
    public final CarBrowserActivity browser;

    public DismissListener(CarBrowserActivity browser, int kind) {
        this.kind = kind;
        this.browser = browser;
    }

    @Override
    public void accept(Runnable next) {
        if (kind == 1) {
            if (CarBrowserActivity.accessIsDestroyed(browser)) {
                return;
            }
            WebView webView = CarBrowserActivity.getWebView(browser);
            if (webView != null) {
                webView.onResume();
            }
        }
        if (next != null) {
            next.run();
        }
    }
}
