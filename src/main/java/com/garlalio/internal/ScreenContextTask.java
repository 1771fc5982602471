package com.garlalio.internal;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.car.app.CarContext;

/**
 * The fullscreen launcher screen's part that needs its car context (kind 1, the only one): run by
 * the screen's renderer each time its display is (re)created, it fills the renderer's host with a
 * LauncherView in the current app language and resumes it if the screen is started.
 */
public final class ScreenContextTask implements Runnable {
    public final int kind;
    public final VirtualDisplayScreen screen;
    public final CarContext carContext;

    public ScreenContextTask(int kind, VirtualDisplayScreen screen, CarContext carContext) {
        this.kind = kind;
        this.screen = screen;
        this.carContext = carContext;
    }

    @Override
    public void run() {
        OverlayRenderer renderer = screen.surfaceHost;
        // A launcher built for an earlier display is dropped before the new one is made.
        if (screen.surfaceView != null) {
            screen.surfaceView.destroy();
        }
        LauncherView view = new LauncherView(renderer.host.getContext(), true, new FinishRunnable(screen, 1));
        screen.surfaceView = view;
        screen.appLanguage = CarViewPrefs.getAppLanguage(carContext);
        renderer.launcherView = view;
        renderer.host.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (screen.isActive) {
            view.onResume();
        }
    }
}
