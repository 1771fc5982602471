package com.garlalio.internal;

import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.garlalio.youtube.CarViewWebView;

import java.util.WeakHashMap;

/**
 * Receives the result of a script evaluated in a {@link WebView}. In mode 0 the result is handed to
 * the web view together with a touch event; otherwise the web view's active script entry is
 * removed once the result reports playing or cancelled.
 */
public final class ReceiveValueCallback implements ValueCallback<String> {
    public final int mode;
    public final WebView webView;
    public final Object payload;

    public ReceiveValueCallback(WebView webView, Object payload, int mode) {
        this.mode = mode;
        this.webView = webView;
        this.payload = payload;
    }

    @Override
    public void onReceiveValue(String useJs) {
        // Mode decides the payload type. Mode 0 expects a MotionEvent and a CarViewWebView; every
        // other mode expects a ScriptTarget.
        switch (mode) {
            case 0:
                MotionEvent event = (MotionEvent) this.payload;
                CarViewWebView.dispatchGenericMotionEventIfFocused((CarViewWebView) this.webView, event, useJs);
                break;
            default:
                ScriptTarget active = (ScriptTarget) this.payload;
                // A script result arrives JSON-encoded, so a string result keeps its quotes, as in
                // "\"playing\"".
                WeakHashMap use2 = PlayerControls.pendingScripts;

                // The identity check removes the entry only if this callback's target is still the
                // active one, so a newer script for the same view is kept.
                if (use2.get(this.webView) == active

                && ("\"playing\"".equals(useJs) || "\"cancelled\"".equals(useJs))) {
                    use2.remove(this.webView);
                }
                return;
        }
    }
}
