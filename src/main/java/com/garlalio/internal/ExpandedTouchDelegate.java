/*
 * Routes touches that begin in a region to one view and keeps the press alive within a touch-slop
 * margin around that region. Each event is first classified by action. If the gesture began inside
 * bounds, the event is rewritten in place and passed to view.dispatchTouchEvent.
 */
package com.garlalio.internal;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * TouchDelegate that forwards gestures starting inside the bounds to the view, shifted by the
 * origin of the visible rect. While the gesture stays within the slop-expanded bounds, points
 * outside the visible rect are sent to the centre of the view.
 */
public final class ExpandedTouchDelegate extends TouchDelegate {

    public final int slop;
    public final View view;
    public final Rect bounds;
    public final Rect expandedBounds;
    public final Rect visibleBounds;
    public boolean pressed;

    public ExpandedTouchDelegate(Rect bounds, Rect visibleBounds, View delegateView) {
        super(bounds, delegateView);
        // The slop grows expandedBounds on all sides: with slop 8, bounds (0, 0, 100, 50) become
        // (-8, -8, 108, 58).
        int i = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();
        this.slop = i;
        this.bounds = new Rect();
        this.expandedBounds = new Rect();
        this.visibleBounds = new Rect();
        this.bounds.set(bounds);
        this.expandedBounds.set(bounds);
        this.expandedBounds.inset(-i, -i);
        this.visibleBounds.set(visibleBounds);
        this.view = delegateView;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean wasPressed;
        boolean wasEventHandled = false;
        boolean isClampingEnabled = true;
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case 0:
                // Only a down inside bounds starts a forwarded gesture; a down outside clears
                // pressed, so the events that follow are dropped.
                if (this.bounds.contains(x, y)) {
                    this.pressed = true;
                    wasPressed = true;
                    break;
                } else {
                    this.pressed = false;
                    wasPressed = false;
                    break;
                }
            case 1:
            case 2:
                wasPressed = this.pressed;
                // Moving past the slop margin turns off centring, so the event keeps its real
                // offset and the view sees a point outside itself; for example, x 120 with a
                // visible left of 10 arrives as 110.
                if (wasPressed && !this.expandedBounds.contains(x, y)) {
                    isClampingEnabled = false;
                    break;
                }
                break;
            case 3:
                // A cancel is still forwarded when the gesture was pressed, and pressed is cleared
                // so later events are ignored until the next down.
                wasPressed = this.pressed;
                this.pressed = false;
                break;
            default:
                // Any other action code is not forwarded.
                wasPressed = false;
                isClampingEnabled = false;
                break;
        }
        if (wasPressed) {
            Rect visibleBounds = this.visibleBounds;
            View view = this.view;
            // With a visible rect of (10, 10, 90, 40), a move at (104, 20) inside the expanded
            // bounds falls outside that rect and goes to the view's centre, (40, 15) for an 80 by
            // 30 view; a point inside the rect keeps its offset.
            if (!isClampingEnabled || visibleBounds.contains(x, y)) {
                event.setLocation(x - visibleBounds.left, y - visibleBounds.top);
            }
            else {
                event.setLocation(view.getWidth() / 2, view.getHeight() / 2);
            }
            wasEventHandled = view.dispatchTouchEvent(event);
        }
        // Returns the view's own result, or false when nothing was forwarded.
        return wasEventHandled;
    }
}
