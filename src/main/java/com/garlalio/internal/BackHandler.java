package com.garlalio.internal;

import androidx.activity.OnBackPressedCallback;

/**
 * Back on the car's launcher screen: the launcher closes its open overlay first; with nothing to
 * close, the screen is torn down and the car app ends.
 */
public final class BackHandler extends OnBackPressedCallback {
    public final VirtualDisplayScreen screen;

    public BackHandler(VirtualDisplayScreen screen) {
        super(true);
        this.screen = screen;
    }

    @Override
    public void handleOnBackPressed() {
        LauncherView view = screen.surfaceView;
        if (view == null || !view.isMediaActive()) {
            new FinishRunnable(screen, 1).run();
        }
    }
}
