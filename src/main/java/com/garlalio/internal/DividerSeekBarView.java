/*
 * A draggable divider between launcher panes that edits the controller's two split ratios. Touch
 * drags, accessibility scroll actions and car-screen drags all end in moveTo, which turns a pixel
 * position along the pane grid into a fraction bounded by 0.2 and 0.8, writes it to ratioFirst or
 * ratioSecond and relays out the grid. During a touch drag, MOVE events only store currentOffset
 * and post updateRunnable, at most one pending at a time. UP applies the final position and saves
 * the ratios, while CANCEL, a second pointer or detaching calls endDrag, which restores the ratios
 * snapshotted at DOWN. Futures.isAllowedTransition for this index chooses whether the divider
 * follows X and the grid width, or Y and the grid height.
 */
package com.garlalio.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;

import com.garlalio.youtube.DuoLauncherLayout;
import com.nghien.carviewapp.duodirect.auto.R;

public final class DividerSeekBarView extends View {
    public final DuoLauncherLayout controller;
    public final int index;
    /**
     * Paint flag 1 is ANTI_ALIAS_FLAG, so the rounded bars are drawn smoothed.
     */
    public final Paint paint = new Paint(1);
    public final int[] location = new int[2];
    public final ActionListener2 updateRunnable = new ActionListener2(this, 17);
    public boolean dragging;
    /**
     * Ratios snapshotted at ACTION_DOWN; endDrag writes them back, so a cancelled drag leaves the
     * split as it was.
     */
    public float savedStart;
    public float savedEnd;
    /**
     * Pointer position minus the divider centre at DOWN, subtracted from later positions so the
     * divider does not jump to the finger.
     */
    public float dragOffset;
    /**
     * Set while updateRunnable is posted, so a burst of MOVE events queues only one frame update.
     */
    public boolean updateScheduled;
    public float currentOffset;

    public DividerSeekBarView(final DuoLauncherLayout controller, final Context context, final int index) {
        super(context);
        this.controller = controller;
        this.index = index;
        this.setClickable(true);
        this.setFocusable(true);
        // index + 1 makes the first divider's description use the number 1.
        this.setContentDescription(context.getString(R.string.launcher_ui_layout_divider, new Object[] { index + 1 }));
    }

    /**
     * Drops any pending frame update first, and only acts further if a drag is active: it restores
     * the saved ratios, flags the grid for a full layout and lets the parent intercept touches
     * again.
     */
    public final void endDrag() {
        final DuoLauncherLayout controller = this.controller;
        final PaneGridLayout paneGrid = controller.paneGrid;
        this.removeCallbacks(this.updateRunnable);
        this.updateScheduled = false;
        if (!this.dragging) {
            return;
        }
        this.dragging = false;
        controller.ratioFirst = this.savedStart;
        controller.ratioSecond = this.savedEnd;
        paneGrid.requestLayout();
        paneGrid.layoutDirty = true;
        paneGrid.requestLayout();
        this.getParent().requestDisallowInterceptTouchEvent(false);
        this.invalidate();
    }

    /**
     * Takes a centre position in pane-grid pixels along this divider's axis and updates only this
     * divider's ratio, keeping both ratios apart.
     */
    public final void moveTo(final float start) {
        final DuoLauncherLayout controller = this.controller;
        final int layoutMode = controller.layoutMode;
        final PaneGridLayout paneGrid = controller.paneGrid;
        final int width = paneGrid.getWidth();
        final int height = paneGrid.getHeight();
        final int dp = controller.dp(2);
        final float[] mode = Futures.computeClampedFractions(layoutMode, controller.ratioFirst, controller.ratioSecond);
        final int index = this.index;
        // The axis length is the grid width for a sideways-moving divider, otherwise its height.
        int n = width;
        if (!Futures.isAllowedTransition(layoutMode, index)) {
            n = height;
        }
        // The alternate layout has two dividers sharing the axis, so two handle widths are removed
        // from the usable length.
        final int handles = Futures.isAlternateLayout(layoutMode) ? 2 : 1;
        final int clamp = Futures.clampIndex(n, dp, handles);
        // At least 1, so a grid with no size yet (0 wide) does not divide by zero.
        final int max = Math.max(1, n - handles * clamp);
        final float n3 = 0.2f;
        final float n4 = 0.2f;
        final float n5 = 0.8f;
        final float n6 = 0.8f;
        // Removes the handle half-widths before this centre (one and a half for the second divider
        // in the alternate layout). Example: clamp 10, max 1000, single handle, start 505 gives
        // (505 - 5) / 1000 = 0.5.
        final float n7 = (start - clamp * (Futures.isAlternateLayout(layoutMode) && this.index == 1 ? 1.5f : 0.5f)) / max;
        if (this.index == 0) {
            final float n8 = n4;
            if (Futures.isAlternateLayout(layoutMode)) {
                // In the alternate layout the first divider must stay at least 0.2 before the
                // second, and the second at least 0.2 after the first.
                mode[0] = Futures.clamp(n7, n8, mode[1] - 0.2f);
            }
            else {
                mode[0] = Futures.clamp(n7, n8, n6);
            }
        }
        else {
            final float n9 = n3;
            if (Futures.isAlternateLayout(layoutMode)) {
                mode[1] = Futures.clamp(n7, mode[0] + 0.2f, n5);
            }
            else {
                mode[1] = Futures.clamp(n7, n9, 0.8f);
            }
        }
        // Skips layout when the clamped ratios are unchanged, for example when dragging past a
        // bound.
        if (controller.ratioFirst == mode[0]) {
            if (controller.ratioSecond == mode[1]) {
                return;
            }
        }
        controller.ratioFirst = mode[0];
        controller.ratioSecond = mode[1];
        paneGrid.requestLayout();
        this.invalidate();
    }

    /**
     * Uses raw screen coordinates minus the grid's screen origin, so the value stays right while
     * this view moves under the finger.
     */
    public final float pointerPosition(final MotionEvent motionEvent) {
        final DuoLauncherLayout controller = this.controller;
        final PaneGridLayout paneGrid = controller.paneGrid;
        final int[] location = this.location;
        paneGrid.getLocationOnScreen(location);
        if (Futures.isAllowedTransition(controller.layoutMode, this.index)) {
            return motionEvent.getRawX() - location[0];
        }
        return motionEvent.getRawY() - location[1];
    }

    @Override
    public final void onDetachedFromWindow() {
        // Ends any drag so a view removed mid-gesture keeps no pending update and no half-applied
        // ratios.
        this.endDrag();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final DuoLauncherLayout controller = this.controller;
        final boolean allowedTransition = Futures.isAllowedTransition(controller.layoutMode, this.index);
        // Highlighted while dragged, focused, or marked as the active divider
        final boolean b2 = this.dragging || this.isFocused()
                || (controller.helpMode && controller.draggingHandle && controller.draggedHandle == this);
        final float n2 = this.getWidth() / 2.0f;
        final float n3 = this.getHeight() / 2.0f;
        int n4;
        if (allowedTransition) {
            n4 = this.getHeight();
        }
        else {
            n4 = this.getWidth();
        }
        // Half-length of the bar: dp(96), or half the view's length if that is shorter. If dp(96)
        // is 288 and the view is 300 long, min is 150, so the bar spans all 300.
        final float min = Math.min(controller.dp(96), n4 / 2.0f);
        final Paint paint = this.paint;
        // The highlight pill is dp(7) either side of the centre across the axis and as long as the
        // bar.
        if (b2) {
            paint.setColor(1430900735);
            float n5;
            if (allowedTransition) {
                n5 = controller.dp(7);
            }
            else {
                n5 = min;
            }
            float n6;
            if (allowedTransition) {
                n6 = min;
            }
            else {
                n6 = controller.dp(7);
            }
            canvas.drawRoundRect(n2 - n5, n3 - n6, n5 + n2, n3 + n6, controller.dp(7), controller.dp(7), paint);
        }
        int color;
        if (b2) {
            color = -4590081;
        }
        else {
            color = -11373172;
        }
        paint.setColor(color);
        float n7;
        if (allowedTransition) {
            n7 = controller.dp(1);
        }
        else {
            n7 = min;
        }
        float n8;
        if (allowedTransition) {
            n8 = min;
        }
        else {
            n8 = controller.dp(1);
        }
        // The visible bar is dp(1) either side of the centre across the axis.
        canvas.drawRoundRect(n2 - n7, n3 - n8, n7 + n2, n3 + n8, controller.dp(2), controller.dp(2), paint);
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
        // Reported as a SeekBar, with scroll forward and backward, so accessibility services treat
        // the divider as an adjustable slider.
        accessibilityNodeInfo.setClassName(SeekBar.class.getName());
        accessibilityNodeInfo.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
        accessibilityNodeInfo.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
        final int index = this.index;
        final DuoLauncherLayout controller = this.controller;
        float n;
        if (index == 0) {
            n = controller.ratioFirst;
        }
        else {
            n = controller.ratioSecond;
        }
        // Range type 1 is a float range; 20–80 percent matches the clamp bounds, so a ratio of
        // 0.35 is reported as 35.
        accessibilityNodeInfo.setRangeInfo(AccessibilityNodeInfo.RangeInfo.obtain(1, 20.0f, 80.0f, n * 100.0f));
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent motionEvent) {
        // After the controller is destroyed, touches are still consumed but ignored.
        if (!this.controller.destroyed) {
            if (motionEvent.getActionMasked() == 0) {
                // Let touches that land on a visible pane reach the pane instead of the divider
                final PaneGridLayout paneGrid = this.controller.paneGrid;
                // Adds this view's left and top to get the touch in parent coordinates, comparing
                // it with pane rects mapped into paneGrid's coordinates.
                final float x = motionEvent.getX() + this.getLeft();
                final float y = motionEvent.getY() + this.getTop();
                final Rect hitRect = paneGrid.hitRect;
                final DuoLauncherLayout owner = paneGrid.controller;
                for (final AppLauncherView pane : owner.panes) {
                    final int slot = pane.slot;
                    final View view = pane.container;
                    if (owner.isPaneVisible(slot) && view.isShown()) {
                        view.getDrawingRect(hitRect);
                        paneGrid.offsetDescendantRectToMyCoords(view, hitRect);
                        if (hitRect.contains((int) x, (int) y)) {
                            // Returning false for DOWN means this view gets no further events from
                            // the gesture.
                            return false;
                        }
                    }
                }
            }
            switch (motionEvent.getActionMasked()) {
                default: {
                    break;
                }
                // A second finger (ACTION_POINTER_DOWN) or ACTION_CANCEL reverts the drag.
                case 5:
                case 3: {
                    this.endDrag();
                    break;
                }
                // ACTION_MOVE only records the target and schedules one frame update, coalescing
                // events within a frame.
                case 2: {
                    if (this.dragging) {
                        this.currentOffset = this.pointerPosition(motionEvent) - this.dragOffset;
                        if (!this.updateScheduled) {
                            this.updateScheduled = true;
                            this.postOnAnimation(this.updateRunnable);
                        }
                        break;
                    }
                    break;
                }
                // On ACTION_UP the queued update is removed and the final position applied
                // directly, then the ratios are saved and the grid relaid out.
                case 1: {
                    this.removeCallbacks(this.updateRunnable);
                    this.updateScheduled = false;
                    if (this.dragging) {
                        this.moveTo(this.pointerPosition(motionEvent) - this.dragOffset);
                        this.dragging = false;
                        this.controller.saveRatios();
                        final PaneGridLayout paneGrid = this.controller.paneGrid;
                        paneGrid.layoutDirty = true;
                        paneGrid.requestLayout();
                        // Fires the click for accessibility once a drag ends.
                        super.performClick();
                    }
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    this.invalidate();
                    break;
                }
                // ACTION_DOWN: hides the quick view, snapshots the ratios and starts the drag.
                case 0: {
                    this.controller.setQuickVisible(false);
                    final DuoLauncherLayout controller = this.controller;
                    this.savedStart = controller.ratioFirst;
                    this.savedEnd = controller.ratioSecond;
                    this.dragging = true;
                    final float pointerPosition = this.pointerPosition(motionEvent);
                    float n;
                    if (Futures.isAllowedTransition(this.controller.layoutMode, this.index)) {
                        n = (this.getLeft() + this.getRight()) / 2.0f;
                    }
                    else {
                        n = (this.getTop() + this.getBottom()) / 2.0f;
                    }
                    // Example: pointer at 510 and centre at 500 give an offset of 10; a later
                    // pointer at 610 moves the centre to 600.
                    this.dragOffset = pointerPosition - n;
                    // Keeps a scrolling parent from taking the gesture while dragging.
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    this.invalidate();
                    break;
                }
            }
            return true;
        }
        return true;
    }

    @Override
    public final boolean performAccessibilityAction(final int n, final Bundle bundle) {
        final DuoLauncherLayout controller = this.controller;
        if (controller.destroyed) {
            return false;
        }
        // 4096 and 8192 are ACTION_SCROLL_FORWARD and ACTION_SCROLL_BACKWARD; other actions get
        // the default handling.
        if (n != 4096 && n != 8192) {
            return super.performAccessibilityAction(n, bundle);
        }
        final boolean allowedTransition = Futures.isAllowedTransition(controller.layoutMode, this.index);
        float n2;
        if (allowedTransition) {
            n2 = (this.getLeft() + this.getRight()) / 2.0f;
        }
        else {
            n2 = (this.getTop() + this.getBottom()) / 2.0f;
        }
        final PaneGridLayout paneGrid = controller.paneGrid;
        float n3;
        if (allowedTransition) {
            n3 = paneGrid.getWidth();
        }
        else {
            n3 = paneGrid.getHeight();
        }
        float n4;
        if (n == 4096) {
            // Each step moves the centre 5% of the grid along the axis: with a width of 1000,
            // forward moves it 50 px right.
            n4 = n3 * 0.05f;
        }
        else {
            n4 = -n3 * 0.05f;
        }
        this.moveTo(n2 + n4);
        // Saved at once, since no UP follows an accessibility action.
        controller.saveRatios();
        final PaneGridLayout updatedGrid = controller.paneGrid;
        updatedGrid.layoutDirty = true;
        updatedGrid.requestLayout();
        return true;
    }

    /**
     * Moves the divider so its centre lies offset before where it is now (LauncherView's car-scroll
     * drag passes its centre minus the pointer, so the divider goes to the pointer).
     */
    public final void setOffset(final float offset) {
        final boolean vertical = Futures.isAllowedTransition(controller.layoutMode, this.index);
        this.moveTo((vertical ? this.getLeft() + this.getRight() : this.getTop() + this.getBottom()) / 2.0f - offset);
    }

    /**
     * Car-screen drag (VirtualDisplayScreen): a scroll moves this divider while it is the one held
     * in help mode; the ratios are saved 180 ms after the last move, as LauncherView.dispatchScroll does.
     */
    public final boolean dragBy(final float dx, final float dy) {
        if (!controller.helpMode || !controller.draggingHandle || controller.draggedHandle != this) {
            return false;
        }
        // Only the scroll component along the divider's axis is used.
        carDrag(Futures.isAllowedTransition(controller.layoutMode, this.index) ? dx : dy);
        return true;
    }

    /** A car click at x (from this divider's left edge) puts the centre of a sideways divider there. */
    public final void seekToX(final float x) {
        if (Futures.isAllowedTransition(controller.layoutMode, this.index)) {
            // Example: width 40 and x 30 give offset -10, so the centre moves to left + 30, where
            // the click landed.
            carDrag(this.getWidth() / 2.0f - x);
        }
    }

    /**
     * Removing the pending hideToolbarTask before posting it again keeps one pending task, so only
     * the last of a series of moves runs it.
     */
    private void carDrag(final float offset) {
        controller.handleDragging = true;
        this.setOffset(offset);
        controller.mainHandler.removeCallbacks(controller.hideToolbarTask);
        controller.mainHandler.postDelayed(controller.hideToolbarTask, 180L);
    }

    @Override
    public final boolean performClick() {
        // Always reports the click as handled.
        super.performClick();
        return true;
    }
}
