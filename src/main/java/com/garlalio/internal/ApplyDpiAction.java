package com.garlalio.internal;

import android.widget.TextView;

import com.garlalio.youtube.DuoLauncherLayout;

/**
 * The density picker's apply item: stores the pane app's new density and restarts the app on its
 * display; an unchanged value only closes the picker.
 */
public final class ApplyDpiAction implements Runnable {
    public final DuoLauncherLayout overlay;
    public final AppLauncherView pane;
    public final int[] dpi;
    public final int currentDpi;
    public final TextView noteLabel;

    public ApplyDpiAction(DuoLauncherLayout overlay, AppLauncherView pane, int[] dpi, int currentDpi, TextView noteLabel) {
        this.overlay = overlay;
        this.pane = pane;
        this.dpi = dpi;
        this.currentDpi = currentDpi;
        this.noteLabel = noteLabel;
    }

    @Override
    public void run() {
        if (dpi[0] != currentDpi) {
            try {
                BrowserHelper.saveAppDensity(dpi[0], overlay.prefs, pane.appInfo.className);
            } catch (IllegalArgumentException e) {
                noteLabel.setText(e.getMessage());
                return;
            }
            overlay.closeOverlay();
            pane.refreshTarget();
            return;
        }
        overlay.closeOverlay();
    }
}
