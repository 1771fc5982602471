package com.garlalio.internal;

/**
 * Posted and delayed steps of the car presentation (BrowserController), by kind: 0 lay the
 * overlays out after a layout pass, 1 a single tap that was not a double tap (shows or hides the
 * overlay), 2 auto-hide of the overlay, 3 controls shown or hidden again, 4 close the bookmarks,
 * 5 open the launcher, 6 open the Maps panel, 7 apply the fullscreen settings once the views
 * exist, 8 launcher "home" (back to YouTube), 9 launcher "back" (close it), 10 launcher
 * "bookmarks", 11 the launcher's current-home entry, 12 desktop mode changed, 13 the browser's
 * last page changed.
 */
public final class PresentationTask implements Runnable {
    public final BrowserController presentation;
    public final int kind;

    public PresentationTask(BrowserController presentation, int kind) {
        this.presentation = presentation;
        this.kind = kind;
    }

    @Override
    public void run() {
        BrowserController p = presentation;
        switch (kind) {
            case 0 -> p.layoutOverlays();
            case 1 -> {
                if (p.overlayActive) p.hideOverlay();
                else p.showOverlay();
            }
            case 2 -> p.hideOverlay();
            case 3 -> p.updateControlVisibility();
            case 4, 9 -> p.closeOverlays();
            case 5 -> p.openYoutubePlayer();
            case 6 -> {
                if (p.youtubeController != null) p.youtubeController.show();
            }
            case 7 -> p.syncFullscreenRecovery();
            case 8 -> p.setWebMode(false, false);
            case 11 -> {
                // As MainActivity's current-home entry: the Maps panel is hidden first.
                if (p.youtubeController != null) p.youtubeController.disableMaps();
                p.setWebMode(false, false);
            }
            case 10 -> {
                p.setWebMode(true, false);
                p.openWebPlayer();
            }
            case 12 -> {
                if (p.webView == null) return;
                p.applyWebSettings();
                p.rebuildControls();
                p.webView.reload();
            }
            default -> {
                // Only a page other than the one shown is loaded.
                if (p.webView == null || p.urlStore == null) return;
                String url = p.urlStore.resolve(p.webView.getUrl());
                if (url != null) p.loadWebPage(url);
            }
        }
    }
}
