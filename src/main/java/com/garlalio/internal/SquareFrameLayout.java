/*
 * Frame layout that turns every child into a centered square, sized from its own measure specs.
 */
package com.garlalio.internal;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

public final class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        super(context);
    }

    // Sizes every child to the largest square that fits inside the padding.
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the smaller of the width and height left after padding, with negatives clamped to
        // 0. For example, 400 by 300 with 10 padding on each side gives min(380, 280), which is
        // 280.
        int max = Math.max(0, Math.min((MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()) - getPaddingRight(), (MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()) - getPaddingBottom()));
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams layoutParams = (LayoutParams) getChildAt(i).getLayoutParams();
            layoutParams.width = max;
            layoutParams.height = max;
            layoutParams.gravity = Gravity.CENTER;
        }
        // The child layout params are rewritten before calling the parent, so the frame measures
        // each child at the square size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
