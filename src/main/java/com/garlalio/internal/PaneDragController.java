package com.garlalio.internal;

import com.garlalio.youtube.DuoLauncherLayout;

/**
 * Drags a pane by its menu button (TouchDragHandler mode 1, raw screen coordinates): dropped on
 * another visible pane, the two swap tiles as the pane menu's swap does (DialogTask kind 14).
 */
public final class PaneDragController {
    public final DuoLauncherLayout layout;
    private final int[] origin = new int[2];
    /** The dragged pane's slot, -1 when no drag runs. */
    public int sourceSlot = -1;
    public float lastX;
    public float lastY;

    public PaneDragController(DuoLauncherLayout layout) {
        this.layout = layout;
    }

    public void moveTo(float rawX, float rawY) {
        lastX = rawX;
        lastY = rawY;
    }

    /** drop false cancels the drag. */
    public void end(boolean drop) {
        int source = sourceSlot;
        sourceSlot = -1;
        if (!drop || source < 0 || layout.destroyed) return;
        layout.getLocationOnScreen(origin);
        for (AppLauncherView target : layout.panes) {
            if (target.slot != source && layout.isPaneVisible(target.slot)
                    && layout.containsPoint(target, lastX - origin[0], lastY - origin[1])) {
                new DialogTask(layout, layout.panes[source], target, 14).run();
                return;
            }
        }
    }
}
