package com.garlalio.internal;

import com.garlalio.youtube.DuoLauncherLayout;

/** The "three apps" choice: keeps the current three-pane style, or switches to three columns. */
public final class ThreePaneLayoutAction implements Runnable {
    public final DuoLauncherLayout layout;
    public final boolean twoPane;
    public final boolean single;

    public ThreePaneLayoutAction(DuoLauncherLayout layout, boolean twoPane, boolean single) {
        this.layout = layout;
        this.twoPane = twoPane;
        this.single = single;
    }

    @Override
    public void run() {
        layout.setLayoutMode(twoPane || single ? 2 : layout.layoutMode);
    }
}
