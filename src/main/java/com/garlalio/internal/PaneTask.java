/*
 * Runnable bound to one settings value, which run applies to the DuoLauncherLayout.
 */
package com.garlalio.internal;

import com.garlalio.youtube.DuoLauncherLayout;

/** A layout-settings choice: kind 0 picks the layout mode, kind 1 the pane hidden in two-pane modes. */
public final class PaneTask implements Runnable {
    public final DuoLauncherLayout layout;
    public final int value;
    public final int kind;

    public PaneTask(DuoLauncherLayout layout, int value, int kind) {
        this.layout = layout;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            layout.setLayoutMode(value);
            return;
        }
        // Only kind 1 checks for a destroyed layout; kind 0 has already returned.
        if (layout.destroyed) return;
        layout.hiddenPane = value;
        // Saved under hidden_pane_v3 before the panes are refreshed and the layout settings are
        // shown again.
        layout.prefs.edit().putInt("hidden_pane_v3", value).apply();
        layout.refreshPanes();
        layout.showLayoutSettings();
    }
}
