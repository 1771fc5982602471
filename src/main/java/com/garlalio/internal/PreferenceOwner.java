package com.garlalio.internal;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A screen that owns the browser preferences ("carview_browser") and hosts the web views whose
 * chrome events CarViewChromeClient forwards to it.
 */
public interface PreferenceOwner {
    void onProgressChanged(WebView view, int progress);

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void exitCustomView();
}
