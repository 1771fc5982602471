package com.garlalio.internal;

import android.webkit.WebView;

/**
 * A delayed step of the presentation after a YouTube page load (kind 14): a voice search that
 * asked to play its first result opens it, skipping promoted entries. The page is polled for a
 * result for about 5 s.
 */
public final class ControllerTask implements Runnable {
    public final BrowserController presentation;
    public final int kind;

    public ControllerTask(BrowserController presentation, int kind) {
        this.presentation = presentation;
        this.kind = kind;
    }

    @Override
    public void run() {
        BrowserController p = presentation;
        if (!p.state.keepUrl || p.transitioning || p.state.carMode || p.youtubeView == null) return;
        p.state.keepUrl = false;
        openFirstResult(p.youtubeView);
    }

    /** Opens the first result of the results page in view, skipping promoted entries. */
    public static void openFirstResult(WebView view) {
        PlayerControls.runScript(view, "(function open(attempt){"
                + "for(const a of document.querySelectorAll('a[href*=\"watch?v=\"]')){"
                + "if(a.closest('ytm-promoted-video-renderer,ytm-promoted-sparkles-web-renderer'))continue;"
                + "a.click();return;}"
                + "if(attempt<20)setTimeout(function(){open(attempt+1);},250);})(0);");
    }
}
