/*
 * Moves a view by the finger's screen offset from where the press began, kept inside the
 * container's padded area. On release it stores the position as fractions of the free travel on
 * each axis through LayoutOwner.savePosition. ACTION_DOWN records the starting coordinates that
 * later events read. A press that never passes the touch slop is treated as a tap.
 */
package com.garlalio.internal;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.garlalio.youtube.SettingsActivity;

/**
 * Drags a view around inside its container and saves the new position, as
 * fractions of the free space, once the user releases it.
 */
public final class DragTouchListener implements View.OnTouchListener {

    public final SettingsActivity activity;
    public final FrameLayout container;
    /**
     * Density-scaled distance in pixels that a finger must move before a press becomes a drag.
     */
    public final int touchSlop;

    public float startRawX;
    public float startRawY;
    public float startViewX;
    public float startViewY;
    /**
     * Decides on release whether to save a position or perform a click.
     */
    public boolean dragging;

    public DragTouchListener(SettingsActivity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen-based, so they stay consistent while the view moves
                // under the finger.
                startRawX = event.getRawX();
                startRawY = event.getRawY();
                startViewX = v.getX();
                startViewY = v.getY();
                dragging = false;
                // Keeps an ancestor such as a scrolling parent from taking the gesture. The
                // request is withdrawn on UP and CANCEL.
                container.getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - startRawX;
                float dy = event.getRawY() - startRawY;
                // Once set, dragging stays true until the next DOWN, even if the finger returns
                // within the slop.
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    float newX = startViewX + dx;
                    float newY = startViewY + dy;
                    // Keep the view inside the container's padded area
                    float minX = container.getPaddingLeft();
                    float minY = container.getPaddingTop();
                    // Math.max keeps max at least min when the view is larger than the free space,
                    // which pins it to the padding edge.
                    float maxX = Math.max(minX,
                            container.getWidth() - container.getPaddingRight() - v.getWidth());
                    float maxY = Math.max(minY,
                            container.getHeight() - container.getPaddingBottom() - v.getHeight());
                    v.setX(Math.max(minX, Math.min(maxX, newX)));
                    v.setY(Math.max(minY, Math.min(maxY, newY)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    float left = container.getPaddingLeft();
                    float top = container.getPaddingTop();
                    float rangeX = container.getWidth() - container.getPaddingRight() - v.getWidth() - left;
                    float rangeY = container.getHeight() - container.getPaddingBottom() - v.getHeight() - top;
                    // Example: width 400, padding 16 on each side, view width 100 gives range 268.
                    // A view at x 150 gives 134/268 = 0.5. A range of zero or less yields 0
                    // instead of dividing.
                    float fractionX = rangeX <= 0.0F ? 0.0F : (v.getX() - left) / rangeX;
                    float fractionY = !(rangeY <= 0.0F) ? (v.getY() - top) / rangeY : 0.0F;
                    LayoutOwner.savePosition(activity, fractionX, fractionY);
                }
                container.getParent().requestDisallowInterceptTouchEvent(false);
                // Every event is consumed here, so taps need performClick to reach click
                // listeners.
                if (!dragging) {
                    v.performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture saves nothing, and the view stays wherever it was dragged.
                container.getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return false;
        }
    }
}
