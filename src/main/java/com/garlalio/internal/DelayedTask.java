/*
 * Runnable that acts on one CaviBubbleView when run: a kind of 0 collapses the view, and any other
 * kind performs a click on it.
 */
package com.garlalio.internal;

public final class DelayedTask implements Runnable {
    public final int kind;
    public final CaviBubbleView target;

    public DelayedTask(CaviBubbleView target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                target.collapse();
                return;
            }
            default: {
                target.performClick();
                return;
            }
        }
    }
}
