package com.garlalio.internal;

import androidx.activity.OnBackPressedCallback;

/**
 * Back on the car screen while the YouTube view can take it (PlayerScreen.updateBackCallback
 * enables it): the presentation closes its innermost layer or goes back in the page.
 */
public final class BackCallback extends OnBackPressedCallback {
    public final PlayerScreen screen;
    public final int kind;

    public BackCallback(PlayerScreen screen, int kind) {
        super(false);
        this.screen = screen;
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        BrowserController presentation = screen.projected.playerView;
        if (presentation != null) presentation.navigateBack();
    }
}
