package com.garlalio.internal;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.garlalio.youtube.QrSplitLayout;

public final class PlayerSplitLayout extends FrameLayout {
    public final QrSplitLayout resources;
    public final ControlBar controlBar;
    public final SquareFrameLayout videoSurface;
    public int innerSize;
    public int bottomHeight;
    public int gap;

    public PlayerSplitLayout(QrSplitLayout resources, Context context, ControlBar controlBar, SquareFrameLayout videoSurface) {
        super(context);
        this.resources = resources;
        this.controlBar = controlBar;
        this.videoSurface = videoSurface;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = (right - left - this.innerSize) / 2;
        int y = (bottom - top - this.innerSize - this.bottomHeight - this.gap) / 2;
        this.videoSurface.layout(x, y, x + this.innerSize, y + this.innerSize);
        if (this.bottomHeight > 0) {
            int controlTop = y + this.innerSize + this.gap;
            this.controlBar.layout(x, controlTop, x + this.innerSize, controlTop + this.bottomHeight);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View subtitleView = this.controlBar.subtitleView;
        View titleView = this.controlBar.titleView;
        int bottomHeight = 0;
        if (this.controlBar.getVisibility() != GONE) {
            bottomHeight = this.controlBar.getPaddingTop() + this.controlBar.getPaddingBottom() + (subtitleView.getVisibility() == VISIBLE ? subtitleView.getLayoutParams().height : 0) + (titleView.getVisibility() == VISIBLE ? titleView.getLayoutParams().height : 0);
        }
        this.bottomHeight = Math.min(height, bottomHeight);

        this.gap = this.bottomHeight > 0 ? Math.min(this.resources.dp(8), Math.max(0, height - this.bottomHeight)) : 0;
        this.innerSize = Math.max(0, Math.min(width, height - this.bottomHeight - this.gap));
        this.videoSurface.measure(MeasureSpec.makeMeasureSpec(this.innerSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.innerSize, MeasureSpec.EXACTLY));
        if (this.bottomHeight > 0)
            this.controlBar.measure(MeasureSpec.makeMeasureSpec(this.innerSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.bottomHeight, MeasureSpec.EXACTLY));
        this.setMeasuredDimension(width, height);
    }
}
