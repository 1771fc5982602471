package com.garlalio.internal;

import android.view.View;

import com.garlalio.youtube.MainActivity;

/**
 * Layout changes in MainActivity: kind 0 (the root) lays the screen out again after a size
 * change, posted so that it runs after this layout pass; kind 1 (the player panel) records the
 * panel's height.
 */
public final class MainLayoutListener implements View.OnLayoutChangeListener {
    public final MainActivity activity;
    public final int kind;

    public MainLayoutListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (kind == 0) {
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                v.post(activity.mirrorRunnable);
            }
        } else {
            new MainActions(activity, 11).run();
        }
    }
}
