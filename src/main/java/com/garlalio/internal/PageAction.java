package com.garlalio.internal;

import java.util.function.Consumer;

/** An address picked in the presentation's overlays: 0 a bookmark, 1 a launcher entry. */
public final class PageAction implements Consumer<String> {
    public final BrowserController presentation;
    public final int kind;

    public PageAction(BrowserController presentation, int kind) {
        this.presentation = presentation;
        this.kind = kind;
    }

    @Override
    public void accept(String url) {
        BrowserController p = presentation;
        p.closeOverlays();
        // The launcher is also open over the YouTube view; the browser is created on the switch.
        if (kind != 0 && !p.state.carMode) p.setWebMode(true, false);
        p.loadWebPage(url);
    }
}
