/*
 * Margin layout parameters with an extra weight and gravity. The width-only constructor fixes
 * height to WRAP_CONTENT, gravity to -1 and weight to 0, while the copy and XML constructors leave
 * both extras at Java's default of 0.
 */
package com.garlalio.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class WeightedLayoutParams extends ViewGroup.MarginLayoutParams {
    public float weight;
    public int gravity;

    public WeightedLayoutParams(int width) {
        super(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.gravity = -1;
        this.weight = 0f;
    }

    public WeightedLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    public WeightedLayoutParams(Context context, AttributeSet set) {
        super(context, set);
    }
}
