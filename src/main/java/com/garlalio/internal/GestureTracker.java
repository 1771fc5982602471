package com.garlalio.internal;

import com.garlalio.youtube.DuoLauncherLayout;

/**
 * Circular swipes on the car's touchpad step the focus through the visible panes: every 90 degrees
 * of sweep in one direction moves it one pane on. A remainder waits for the next swipe until
 * reset() (the layout's GestureResetTask, 1800 ms after the last handled swipe) drops it.
 */
public final class GestureTracker {
    private static final float STEP_DEGREES = 90f;
    public final DuoLauncherLayout layout;
    public float pendingSweep;

    public GestureTracker(DuoLauncherLayout layout) {
        this.layout = layout;
    }

    public boolean handleForward(float durationMs, float sweepDeg) {
        return track(sweepDeg);
    }

    public boolean handleBackward(float durationMs, float sweepDeg) {
        return track(-sweepDeg);
    }

    /** false (not handled) while an overlay page covers the panes or there is one pane only. */
    private boolean track(float sweep) {
        int cells = Futures.getCellCount(layout.layoutMode);
        if (layout.destroyed || layout.overlay != null || cells < 2 || !Float.isFinite(sweep)) return false;
        pendingSweep += sweep;
        int steps = (int) (pendingSweep / STEP_DEGREES);
        pendingSweep -= steps * STEP_DEGREES;
        if (steps != 0) {
            AppLauncherView focused = layout.focusedPane;
            int group = focused == null ? 0 : layout.getPaneGroup(focused.slot);
            AppLauncherView next = layout.findPaneByGroup(Math.floorMod(group + steps, cells));
            if (next == null) return false;
            layout.focusedPane = next;
            layout.updateFocusHighlight();
        }
        return true;
    }

    public void reset() {
        pendingSweep = 0;
    }
}
