/*
 * Layout-change listener whose mode decides how a LayoutOwner reacts when its view is laid out.
 * Mode 0 re-applies the layout when the width or height changed, and then restores the saved
 * position unless dragging is enabled. Any other mode acts only on a size change of a widget that
 * is not closed: with dragging enabled it moves the bubble to the bubble root's current x and y,
 * and otherwise it restores the position.
 */
package com.garlalio.internal;

import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int mode;
    public final LayoutOwner owner;

    public LayoutChangeListener(LayoutOwner layoutOwner, int i) {
        this.mode = i;
        this.owner = layoutOwner;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.mode) {
            case 0:
                LayoutOwner layoutOwner = this.owner;
                // Size is compared as right minus left and bottom minus top, so a move that keeps
                // the same size does not count as a change.
                if ((right - left) != (oldRight - oldLeft) || (bottom - top) != (oldBottom - oldTop)) {
                    layoutOwner.applyLayout();
                }
                // This check runs on every layout pass, not only on size changes.
                if (!layoutOwner.dragEnabled) {
                    layoutOwner.restorePosition();
                    return;
                }
                return;
            default:
                LayoutOwner widget = this.owner;
                View bubbleRoot = widget.bubbleRoot;
                if (!widget.closed && ((right - left) != (oldRight - oldLeft) || (bottom - top) != (oldBottom - oldTop))) {
                    if (widget.dragEnabled) {
                        widget.moveBubble(bubbleRoot.getX(), bubbleRoot.getY());
                        return;
                    } else {
                        widget.restorePosition();
                        return;
                    }
                }
                return;
        }
    }
}
