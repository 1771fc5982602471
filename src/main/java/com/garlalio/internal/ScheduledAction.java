package com.garlalio.internal;

/**
 * A delayed step of the presentation that is dropped once its tag is stale. Kind 0 ends a user
 * seek (tag: seekGeneration), so progress reports move the bar again; kind 1 asks the page for
 * fullscreen again (tag: fullscreenEpoch) while auto-fullscreen is armed and nothing is
 * fullscreen yet.
 */
public final class ScheduledAction implements Runnable {
    public final BrowserController presentation;
    public final int tag;
    public final int kind;

    public ScheduledAction(BrowserController presentation, int tag, int kind) {
        this.presentation = presentation;
        this.tag = tag;
        this.kind = kind;
    }

    @Override
    public void run() {
        BrowserController p = presentation;
        if (kind == 0) {
            if (tag == p.seekGeneration) p.seekingByUser = false;
            return;
        }
        if (tag != p.fullscreenEpoch || p.fullscreenPending || p.transitioning || p.customView != null
                || p.state.carMode || !p.state.projectionActive || p.youtubeView == null) return;
        KeyUtils.requestManualFullscreen(p.youtubeView, -1.0f, -1.0f);
    }
}
