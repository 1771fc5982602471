/*
 * Runnable that defers one of two operations on a FollowingDistanceBubble, chosen by the action
 * code. Action 0 applies fractions, and any other value updates the display.
 */
package com.garlalio.internal;

import com.garlalio.youtube.FollowingDistanceBubble;

public final class DelayedAction implements Runnable {
    public final int action;
    public final FollowingDistanceBubble bubble;

    public DelayedAction(FollowingDistanceBubble followingDistanceBubble, int i) {
        this.action = i;
        this.bubble = followingDistanceBubble;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                this.bubble.applyFractions();
                return;
            // Every code other than 0 lands here, not just 1.
            default:
                FollowingDistanceBubble.updateDisplay(this.bubble);
                return;
        }
    }
}
