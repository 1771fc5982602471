/*
 * Handles an app picked from a list in one of two ways chosen by mode: mode 0 places it in a
 * launcher pane, and any other mode makes it a favourite and closes the overlay.
 */
package com.garlalio.internal;

import java.util.function.Consumer;

public final class ResultHandler implements Consumer {
    public final int mode;
    public final com.garlalio.youtube.DuoLauncherLayout owner;

    public ResultHandler(com.garlalio.youtube.DuoLauncherLayout layout, int what) {
        this.mode = what;
        this.owner = layout;
    }

    @Override
    public final void accept(Object appInfo) {
        ServiceInfo2 info = (ServiceInfo2) appInfo;
        if (mode == 0) {
            AppLauncherView view = null;
            com.garlalio.youtube.DuoLauncherLayout owner = this.owner;
            // The first visible pane already showing an app with the same class name is reused, so
            // the app goes there instead of into the focused pane.
            for (AppLauncherView candidate : owner.panes) {
                if (owner.isPaneVisible(candidate.slot) && info.className.equals(candidate.appInfo.className)) {
                    view = candidate;
                    break;
                }
            }
            if (view != null) {
                owner.assignApp(view, info);
                return;
            }
            // Otherwise the focus highlight is refreshed first and the app goes into the focused
            // pane; with no focused pane nothing is assigned.
            owner.updateFocusHighlight();
            AppLauncherView focused = owner.focusedPane;
            if (focused != null) {
                owner.assignApp(focused, info);
            }
        } else {
            com.garlalio.youtube.DuoLauncherLayout owner = this.owner;
            // Checked first because toggleFavorite flips the state, so an app that is already a
            // favourite stays one.
            if (!owner.isFavorite(info)) {
                owner.toggleFavorite(info);
            }
            owner.closeOverlay();
        }
    }
}
