/*
 * Keeps a TextView's compound-drawable tints and the typeface resolved from its text-appearance
 * attributes. Six TintInfo fields each pair with one compound-drawable slot, and
 * applyCompoundDrawablesTints applies every one that is set using the view's current drawable
 * state. loadFontFromAttributes reads the style, weight and font attributes into style, fontWeight
 * and typeface. It tries a resource font through a FontCallback first, then a family name read as
 * a string. It falls back to a generic family only when neither font attribute is present.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class TextAppearanceHelper {
    public TintInfo leftTint;
    public TintInfo topTint;
    public TintInfo rightTint;
    public TintInfo bottomTint;
    public TintInfo startTint;
    public TintInfo endTint;
    public final TextViewHelper textHelper;
    public final TextView view;
    /**
     * Typeface style bits; when a weight is set, only the italic bit (2) is kept.
     */
    public int style = 0;
    /**
     * -1 means no explicit weight was given.
     */
    public int fontWeight = -1;
    public Typeface typeface;
    /**
     * Set to true when the resource font lookup yields no typeface, and set to false when a
     * generic family attribute is used.
     */
    public boolean fontFallback;

    public TextAppearanceHelper(TextView view) {
        this.view = view;
        this.textHelper = new TextViewHelper(view);
    }

    /**
     * The manager is locked while its tint list is read. A missing list returns null instead of an
     * empty TintInfo, so callers can use null to mean no tint.
     */
    public static TintInfo getTintFromResources(Context context, DrawableManager drawableManager, int id) {
        ColorStateList tintList;
        synchronized (drawableManager) {
            tintList = drawableManager.getTintList(context, id);
        }
        if (tintList != null) {
            TintInfo tintInfo = new TintInfo();
            tintInfo.hasTintList = true;
            tintInfo.tintList = tintList;
            return tintInfo;
        }
        return null;
    }

    public final void applyCompoundTint(Drawable drawable, TintInfo tintInfo) {
        // A null drawable or a null tint is skipped, so empty compound slots are allowed.
        if (drawable != null && tintInfo != null) {
            DrawableManager.tintDrawable(drawable, tintInfo, this.view.getDrawableState());
        }
    }

    public final void applyCompoundDrawablesTints() {
        TextView textView = this.view;
        TintInfo tintInfo = this.leftTint;
        // The drawable array is only fetched when at least one absolute tint is set; indexes 0 to
        // 3 are left, top, right and bottom.
        if (tintInfo != null || this.topTint != null || this.rightTint != null || this.bottomTint != null) {
            Drawable[] compoundDrawables = textView.getCompoundDrawables();
            applyCompoundTint(compoundDrawables[0], this.leftTint);
            applyCompoundTint(compoundDrawables[1], this.topTint);
            applyCompoundTint(compoundDrawables[2], this.rightTint);
            applyCompoundTint(compoundDrawables[3], this.bottomTint);
        }
        if (this.startTint != null || this.endTint != null) {
            // In the relative array, index 0 is start and index 2 is end; indexes 1 and 3 are not
            // tinted here.
            Drawable[] compoundDrawablesRelative = textView.getCompoundDrawablesRelative();
            applyCompoundTint(compoundDrawablesRelative[0], this.startTint);
            applyCompoundTint(compoundDrawablesRelative[2], this.endTint);
        }
    }

    public final void loadFontFromAttributes(Context context, EncryptedAccountStore encryptedAccountStore) {
        boolean restricted;
        WeakReference weakReference;
        int previousStyle = this.style;
        // The primary field must hold a TypedArray of text-appearance attributes, or this cast
        // throws.
        TypedArray typedArray = (TypedArray) encryptedAccountStore.primary;
        // Missing attributes keep the previous style and give a weight of -1.
        this.style = typedArray.getInt(2, previousStyle);
        int weightValue = typedArray.getInt(11, -1);
        this.fontWeight = weightValue;
        if (weightValue != -1) {
            // An explicit weight replaces the bold bit. For example, a style of 3 (bold and
            // italic) with weight 700 becomes 2, and the boldness then comes from the weight.
            this.style &= 2;
        }
        int fontIndex = 10;
        int altFontIndex = 12;
        // Without either font attribute, only the generic family at index 1 is consulted. Values
        // 1, 2 and 3 choose sans-serif, serif and monospace; any other value, or a missing
        // attribute, leaves typeface unchanged. style and fontWeight are still updated on these
        // early returns.
        if (!typedArray.hasValue(fontIndex) && !typedArray.hasValue(altFontIndex)) {
            if (typedArray.hasValue(1)) {
                this.fontFallback = false;
                int generic = typedArray.getInt(1, 1);
                if (generic == 1) {
                    this.typeface = Typeface.SANS_SERIF;
                    return;
                } else if (generic == 2) {
                    this.typeface = Typeface.SERIF;
                    return;
                } else if (generic == 3) {
                    this.typeface = Typeface.MONOSPACE;
                    return;
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        // Cleared so that a typeface left from an earlier call cannot be mistaken for this call's
        // result.
        this.typeface = null;
        // Index 12 wins over index 10 when both are present.
        if (typedArray.hasValue(altFontIndex)) {
            fontIndex = altFontIndex;
        }
        int weight = this.fontWeight;
        int styleFlags = this.style;
        if (!context.isRestricted()) {
            // The callback holds the view only weakly, so a pending font load does not keep the
            // view alive; it also gets weight and style as they are now.
            weakReference = new WeakReference(this.view);
            FontCallback callback = new FontCallback(this, weight, styleFlags, weakReference);
            try {
                Typeface loaded = encryptedAccountStore.getFont(fontIndex, this.style, callback);
                if (loaded != null) {
                    if (this.fontWeight != -1) {
                        // With a weight set, the loaded font is reset to style 0 and rebuilt at
                        // that weight, with italic taken from style bit 2.
                        this.typeface = Typeface.create(Typeface.create(loaded, 0), this.fontWeight, (this.style & 2) != 0);
                    } else {
                        this.typeface = loaded;
                    }
                }
                // Left unchanged if getFont throws, since the assignment is skipped.
                this.fontFallback = this.typeface == null;
            } catch (UnsupportedOperationException | Resources.NotFoundException ignored) {
            }
        }
        if (this.typeface != null) {
            return;
        }
        // The same attribute is now read as a family name; if it is not a string, typeface stays
        // null.
        String string = typedArray.getString(fontIndex);
        if (string != null) {
            if (this.fontWeight != -1) {
                // The third argument to create ends up true only when style has the italic bit
                // set.
                boolean upright = (this.style & 2) == 0;
                Typeface base = Typeface.create(string, 0);
                int requestedWeight = this.fontWeight;
                if (upright) {
                    restricted = false;
                } else {
                    restricted = true;
                }
                this.typeface = Typeface.create(base, requestedWeight, restricted);
                return;
            }
            // Without an explicit weight, the family is created directly with the combined style
            // bits.
            this.typeface = Typeface.create(string, this.style);
        }
    }
}
