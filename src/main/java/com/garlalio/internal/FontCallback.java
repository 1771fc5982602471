package com.garlalio.internal;

import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/** The font callback of a TextAppearanceHelper: applies a font that loaded late to its text view. */
public final class FontCallback implements TypefaceCallback {
    public final TextAppearanceHelper helper;
    public final int weight;
    public final int style;
    public final WeakReference viewRef;

    public FontCallback(TextAppearanceHelper helper, int weight, int style, WeakReference viewRef) {
        this.helper = helper;
        this.weight = weight;
        this.style = style;
        this.viewRef = viewRef;
    }

    @Override
    public void onTypeface(Typeface typeface) {
        if (Build.VERSION.SDK_INT >= 28 && weight != -1) {
            typeface = Typeface.create(typeface, weight, (style & 2) != 0);
        }
        // Only a load still pending (the attributes gave no font at once) is applied.
        if (!helper.fontFallback) {
            return;
        }
        helper.typeface = typeface;
        TextView view = (TextView) viewRef.get();
        if (view != null) {
            final Typeface loaded = typeface;
            final int textStyle = helper.style;
            if (view.isAttachedToWindow()) {
                view.post(() -> view.setTypeface(loaded, textStyle));
            } else {
                view.setTypeface(loaded, textStyle);
            }
        }
    }

    /** A failed load keeps the typeface the view already has. */
    public void onFailed() {
    }
}
