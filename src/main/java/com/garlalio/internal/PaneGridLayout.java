package com.garlalio.internal;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.garlalio.youtube.DuoLauncherLayout;

/**
 * Lays the launcher's three panes into the cells of the current layout mode (Futures.buildLayoutSpec
 * with the controller's ratios) in tile order, and each divider across the gap it stands for.
 */
public final class PaneGridLayout extends ViewGroup {
    public final DuoLauncherLayout controller;
    public final DividerSeekBarView[] dividers;
    public final Rect hitRect = new Rect();
    /** Set when a drag ends: the next layout has the panes resize their displays to the final size. */
    public boolean layoutDirty;

    public PaneGridLayout(DuoLauncherLayout controller, Context context) {
        super(context);
        this.controller = controller;
        dividers = new DividerSeekBarView[]{new DividerSeekBarView(controller, context, 0),
                new DividerSeekBarView(controller, context, 1)};
    }

    /** The gap between panes is 2 dp, the same that DividerSeekBarView.moveTo takes off. */
    public final Dispatcher computeCells(int width, int height) {
        return Futures.buildLayoutSpec(controller.layoutMode, width, height, controller.dp(2),
                controller.ratioFirst, controller.ratioSecond);
    }

    public final boolean isDragging() {
        for (DividerSeekBarView divider : dividers) if (divider.dragging) return true;
        return controller.handleDragging;
    }

    /** Ends any divider drag, reverting what was not committed. */
    public final void clearDrag() {
        for (DividerSeekBarView divider : dividers) divider.endDrag();
        controller.endDragging();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightSpec);
        setMeasuredDimension(width, height);
        place(computeCells(width, height), false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        place(computeCells(right - left, bottom - top), true);
        if (layoutDirty) {
            layoutDirty = false;
            for (AppLauncherView pane : controller.panes) {
                if (controller.isPaneVisible(pane.slot)) pane.scheduleUpdate();
            }
        }
    }

    private void place(Dispatcher spec, boolean layout) {
        for (AppLauncherView pane : controller.panes) {
            int cell = controller.getPaneGroup(pane.slot);
            if (pane.getVisibility() == GONE || cell < 0 || cell >= spec.regions.length) continue;
            put(pane, spec.regions[cell], layout);
        }
        // A divider is a touch strip of 24 dp centred on its gap.
        int half = controller.dp(12);
        for (DividerSeekBarView divider : dividers) {
            if (divider.index >= spec.borders.length) {
                divider.setVisibility(GONE);
                continue;
            }
            divider.setVisibility(VISIBLE);
            int[] gap = spec.borders[divider.index];
            int[] strip = gap.clone();
            if (Futures.isAllowedTransition(controller.layoutMode, divider.index)) {
                int centre = (gap[0] + gap[2]) / 2;
                strip[0] = centre - half;
                strip[2] = centre + half;
            } else {
                int centre = (gap[1] + gap[3]) / 2;
                strip[1] = centre - half;
                strip[3] = centre + half;
            }
            put(divider, strip, layout);
        }
    }

    private static void put(View child, int[] rect, boolean layout) {
        if (layout) {
            child.layout(rect[0], rect[1], rect[2], rect[3]);
        } else {
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, rect[2] - rect[0]), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, rect[3] - rect[1]), MeasureSpec.EXACTLY));
        }
    }
}
