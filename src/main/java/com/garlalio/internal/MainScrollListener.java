/*
 * Hides or shows MainActivity's panel as the view scrolls, using activity.scrollDistance as a
 * running total that is positive while scrolling down and negative while scrolling up.
 */
package com.garlalio.internal;

import android.os.SystemClock;
import android.view.View;

import com.garlalio.youtube.MainActivity;

public final class MainScrollListener implements View.OnScrollChangeListener {
    public final MainActivity activity;

    public MainScrollListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int dy = scrollY - oldScrollY;
        final MainActivity activity = this.activity;
        // Within 12 dp of the top, the panel always shows and the total resets.
        if (scrollY <= activity.dpToPx(12)) {
            activity.scrollDistance = 0;
            activity.animatePanel(true, true);
        } else if (dy > 0
                && !activity.addressField.hasFocus()
                && SystemClock.elapsedRealtime() - activity.lastPanelToggleTime >= 500L) {
            // Clamping prev to zero drops any upward run, so a change of direction restarts the
            // count; e.g. -30 followed by dy 10 gives 10, not -20. Hiding needs 32 dp of downward
            // scroll, waits 500 ms after the last toggle and is skipped while the address field
            // has focus.
            int prev = Math.max(0, activity.scrollDistance);
            activity.scrollDistance = prev + dy;
            if (activity.scrollDistance >= activity.dpToPx(32)) {
                activity.animatePanel(false, true);
            }
        } else if (dy < 0) {
            // Upward runs mirror this and show the panel after 24 dp, with no focus or timing
            // check.
            int prev = Math.min(0, activity.scrollDistance);
            activity.scrollDistance = prev + dy;
            if (activity.scrollDistance <= -activity.dpToPx(24)) {
                activity.animatePanel(true, true);
            }
        }
    }
}
