/*
 * Mutable tint settings; each has flag tells whether its paired list or mode was set.
 */
package com.garlalio.internal;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public final class TintInfo {
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
    public boolean hasTintList;
    public boolean hasTintMode;
}
