/*
 * Holds either a Typeface with style 0, or a style with a null Typeface.
 */
package com.garlalio.internal;

import android.graphics.Typeface;

public final class TypefaceHolder {
    public final Typeface typeface;
    public final int style;

    public TypefaceHolder(Typeface typeface) {
        this.typeface = typeface;
        this.style = 0;
    }

    public TypefaceHolder(int style) {
        this.typeface = null;
        this.style = style;
    }
}
