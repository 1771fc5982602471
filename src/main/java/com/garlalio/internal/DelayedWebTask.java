/*
 * Deferred task that restores playback in a web video view. Mode 0 forwards every captured value
 * to a static CarBrowserActivity method. Any other mode treats the host as a BrowserController and
 * first checks that the captured resume count, sync generation and URL still match its current
 * state. Only then does it seek, play or pause, and record the sync generation.
 */
package com.garlalio.internal;

public final class DelayedWebTask implements Runnable {
    public final int mode;
    public final Object host;
    public final int index;
    public final boolean visible;
    public final long delay;
    public final String url;
    public final long sequence;

    public DelayedWebTask(Object browserHost, int index, long sequence, String url, long delay, boolean visible, int mode) {
        this.mode = mode;
        this.host = browserHost;
        this.index = index;
        this.sequence = sequence;
        this.url = url;
        this.delay = delay;
        this.visible = visible;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The host must be a CarBrowserActivity in this mode, or the cast throws
                // ClassCastException.
                CarBrowserActivity.forwardRestorePlaybackPosition((CarBrowserActivity) this.host, this.index, this.sequence, this.url, this.delay, this.visible);
                return;
            default:
                BrowserController browserController = (BrowserController) this.host;
                int resumeIndex = this.index;
                long syncId = this.sequence;
                String expectedUrl = this.url;
                long seekDelay = this.delay;
                boolean show = this.visible;
                // Only apply if the same page is still loaded for the same resume and sync request
                if (!browserController.state.carMode && browserController.state.active && !browserController.transitioning && browserController.youtubeView != null && resumeIndex == browserController.state.resumeCount && syncId == browserController.state.lastSyncGeneration && Preconditions2.equal(browserController.youtubeView.getUrl(), expectedUrl)) {
                    // A delay of zero or less skips the seek but still applies play or pause.
                    if (seekDelay > 0) {
                        PlayerControls.seekVideo(browserController.youtubeView, seekDelay);
                    }
                    if (show) {
                        PlayerControls.playVideo(browserController.youtubeView);
                    } else {
                        PlayerControls.pauseVideo(browserController.youtubeView);
                    }
                    // Storing syncId records this sync request as applied; a stale task that fails
                    // the check above writes nothing.
                    BookmarkStore.writeSyncGeneration(browserController.state.browserPrefs, syncId);
                    return;
                }
                return;
        }
    }
}
