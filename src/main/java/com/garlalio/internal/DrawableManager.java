package com.garlalio.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/** Loads drawables and applies {@link TintInfo} tints to them; one shared instance. */
public final class DrawableManager {
    public static final PorterDuff.Mode DEFAULT_MODE = PorterDuff.Mode.SRC_IN;
    public static DrawableManager instance;

    public static synchronized void initInstance() {
        if (instance == null) {
            instance = new DrawableManager();
        }
    }

    public static synchronized DrawableManager get() {
        initInstance();
        return instance;
    }

    public Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }

    /** The tint list of a colour-state-list resource, or null when the id names none. */
    public ColorStateList getTintList(Context context, int resId) {
        try {
            return context.getColorStateList(resId);
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Sets a colour filter of the tint's colour for the given drawable state, or clears the filter
     * when the tint has neither a list nor a mode. A tint mode alone has no colour, so no filter.
     */
    public static void tintDrawable(Drawable drawable, TintInfo tint, int[] state) {
        int[] drawableState = drawable.getState();
        if (drawable.mutate() != drawable) {
            return;
        }
        if (drawable instanceof LayerDrawable && drawable.isStateful()) {
            // Resetting the state makes the layers pick up the mutated children.
            drawable.setState(new int[0]);
            drawable.setState(drawableState);
        }
        if (tint.hasTintList || tint.hasTintMode) {
            ColorStateList list = tint.hasTintList ? tint.tintList : null;
            PorterDuff.Mode mode = tint.hasTintMode ? tint.tintMode : DEFAULT_MODE;
            drawable.setColorFilter(list == null || mode == null ? null
                    : new PorterDuffColorFilter(list.getColorForState(state, Color.TRANSPARENT), mode));
        } else {
            drawable.clearColorFilter();
        }
    }
}
