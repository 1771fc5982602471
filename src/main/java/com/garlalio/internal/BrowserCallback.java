package com.garlalio.internal;

import java.util.function.Consumer;

/**
 * An address picked on one of CarBrowserActivity's panels: kind 0 in the web apps launcher, which
 * also switches to the browser; kind 2 a bookmark. The panel closes and the browser loads it.
 */
public final class BrowserCallback implements Consumer<String> {
    public final CarBrowserActivity activity;
    public final int kind;

    public BrowserCallback(CarBrowserActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void accept(String url) {
        CarBrowserActivity.forwardRemoveOverlay(activity);
        if (kind == 0) {
            CarBrowserActivity.forwardEnterWebMode(activity);
        }
        CarBrowserActivity.invokeLoadWebUrl(activity, url);
    }
}
