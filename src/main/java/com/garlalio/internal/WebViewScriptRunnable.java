/*
 * Runnable that passes its WebView and script target to PlayerControls.execute. mode is stored,
 * but both switch branches make the same call, so every mode value behaves the same.
 */
package com.garlalio.internal;

import android.webkit.WebView;

public final class WebViewScriptRunnable implements Runnable {
    public final WebView webView;
    public final ScriptTarget target;

    public WebViewScriptRunnable(WebView webView, ScriptTarget target, int mode) {
        this.mode = mode;
        this.webView = webView;
        this.target = target;
    }

    public final int mode;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PlayerControls.execute(this.webView, this.target);
                break;
            default:
                PlayerControls.execute(this.webView, this.target);
                break;
        }
    }
}
