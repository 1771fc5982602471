package com.garlalio.internal;

/** Page events of a browser WebView, forwarded by ForwardingWebClient to the screen hosting it. */
public interface CarSettingsCallbacks {
    void onPageStarted(String url);

    void onUrlChanged(String url);

    void onPageFinished(String url);

    /** Only main-frame load errors are reported; subresource failures are not. */
    void onMainFrameError();
}
