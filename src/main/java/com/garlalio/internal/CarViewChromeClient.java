package com.garlalio.internal;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.function.BooleanSupplier;

/**
 * Chrome client of a hosted web view: progress and fullscreen (custom view) requests go to the
 * host. A hide request is passed on only while the host shows this view's fullscreen.
 */
public final class CarViewChromeClient extends WebChromeClient {
    public final PreferenceOwner host;
    public final BooleanSupplier fullscreenShown;

    public CarViewChromeClient(PreferenceOwner host, BooleanSupplier fullscreenShown) {
        this.host = host;
        this.fullscreenShown = fullscreenShown;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        host.onProgressChanged(view, newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        host.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        if (fullscreenShown.getAsBoolean()) host.exitCustomView();
    }
}
