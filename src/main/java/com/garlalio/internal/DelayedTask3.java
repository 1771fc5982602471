package com.garlalio.internal;

/** The launcher's "reload speed bubble" item: rebuilds a pane's speed bubble (LayoutOwner). */
public final class DelayedTask3 implements Runnable {
    public final LayoutOwner bubble;
    public final int kind;

    public DelayedTask3(LayoutOwner bubble, int kind) {
        this.bubble = bubble;
        this.kind = kind;
    }

    @Override
    public void run() {
        bubble.resetAndRefresh();
    }
}
