/*
 * Passes its arguments unchanged to the given view's saveAttributeDataForStyleable. It is a static
 * wrapper with no logic of its own.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

/**
 * Provides backing for {@link android.view.View#saveAttributeDataForStyleable}.
 */
public abstract class StyleableHelper {
    public static void saveAttributes(View view, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        view.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }
}
