/*
 * Tints a View's background drawable through a shared DrawableManager. setBackgroundTintList
 * stores or clears a tint and then calls applyTint at once. applyTint uses one source, in this
 * order: the view's own tint list and mode (only while a stored backgroundTint exists), then
 * fallbackTint, then backgroundTint. tempTint is reused across calls so each call does not
 * allocate a new TintInfo.
 */
package com.garlalio.internal;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class BackgroundTintHelper {

    public final View view;
    public TintInfo tempTint;
    public TintInfo fallbackTint;
    public TintInfo backgroundTint;
    public int tintResId = -1;
    public final DrawableManager tintManager;

    public BackgroundTintHelper(View view) {
        this.view = view;
        PorterDuff.Mode defaultMode = DrawableManager.DEFAULT_MODE;
        DrawableManager manager;
        // The shared DrawableManager is created lazily under the class lock, so concurrent
        // constructors end up with one instance.
        synchronized (DrawableManager.class) {
            if (DrawableManager.instance == null) {
                DrawableManager.initInstance();
            }
            manager = DrawableManager.instance;
        }
        this.tintManager = manager;
    }

    public final void applyTint() {
        View view = this.view;
        Drawable background = view.getBackground();

        // With no background there is nothing to tint, so all stored tints are ignored.
        if (background != null) {
            if (this.backgroundTint != null) {
                if (this.tempTint == null) {
                    this.tempTint = new TintInfo();
                }
                TintInfo info = this.tempTint;
                // tempTint is cleared on each use so that flags from an earlier call cannot carry
                // over into this one.
                info.tintList = null;
                info.hasTintList = false;
                info.tintMode = null;
                info.hasTintMode = false;
                ColorStateList tintList = view.getBackgroundTintList();
                if (tintList != null) {
                    info.hasTintList = true;
                    info.tintList = tintList;
                }

                PorterDuff.Mode mode = view.getBackgroundTintMode();
                if (mode != null) {
                    info.hasTintMode = true;
                    info.tintMode = mode;
                }

                // The view's own tint takes precedence over the stored tints.
                if (info.hasTintList || info.hasTintMode) {
                    DrawableManager.tintDrawable(background, info, view.getDrawableState());
                    return;
                }
            }
            // fallbackTint wins over backgroundTint. When both are null, no tint call is made and
            // the drawable is left as it is.
            if (fallbackTint != null) {
                DrawableManager.tintDrawable(background, fallbackTint, view.getDrawableState());
                return;
            }
            if (backgroundTint != null) {
                DrawableManager.tintDrawable(background, backgroundTint, view.getDrawableState());
            }
        }
    }

    public final void setBackgroundTintList(ColorStateList tint) {
        if (tint != null) {
            if (this.backgroundTint == null) {
                this.backgroundTint = new TintInfo();
            }

            this.backgroundTint.tintList = tint;
            this.backgroundTint.hasTintList = true;
        } else {
            // A null tint drops the stored TintInfo. applyTint then skips the view's own tint as
            // well and can use only fallbackTint, if one is set.
            this.backgroundTint = null;
        }

        applyTint();
    }
}
