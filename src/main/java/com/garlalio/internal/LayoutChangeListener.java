package com.garlalio.internal;

import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int mode;
    public final BubbleWidget owner;

    public LayoutChangeListener(BubbleWidget bubbleWidget, int i) {
        this.mode = i;
        this.owner = bubbleWidget;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.mode) {
            case 0:
                BubbleWidget bubbleWidget = this.owner;
                if ((right - left) != (oldRight - oldLeft) || (bottom - top) != (oldBottom - oldTop)) {
                    bubbleWidget.applyLayout();
                }
                if (!bubbleWidget.dragEnabled) {
                    bubbleWidget.restorePosition();
                    return;
                }
                return;
            default:
                BubbleWidget widget = this.owner;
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
