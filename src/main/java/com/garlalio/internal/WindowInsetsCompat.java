package com.garlalio.internal;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.Objects;

// Wraps platform WindowInsets in the implementation that matches the SDK level.
public final class WindowInsetsCompat {

    public final InsetsImpl impl;

    static {
        // Touches the default of the implementation class for this SDK so that class is
        // initialized before any instance.
        if (Build.VERSION.SDK_INT >= 30) {
            int platformDefault = InsetsCompatWithFlags.DEFAULT_FLAGS;
        } else {
            int legacyDefault = InsetsImpl.legacyDefault;
        }
    }

    /**
     * An empty wrapper always uses the base InsetsImpl, whatever the SDK.
     */
    public WindowInsetsCompat() {
        impl = new InsetsImpl(this);
    }

    /**
     * SDK 30+ uses InsetsCompatWithFlags, 29 uses InsetsCompat, and anything lower uses
     * InsetsImplLegacy.
     */
    public WindowInsetsCompat(WindowInsets pub) {
        if (Build.VERSION.SDK_INT >= 30) {
            impl = new InsetsCompatWithFlags(this, pub);
        } else if (Build.VERSION.SDK_INT >= 29) {
            impl = new InsetsCompat(this, pub);
        } else {
            impl = new InsetsImplLegacy(this, pub);
        }
    }

    /**
     * Wraps the given insets; when the view is attached, the root insets and root view bounds
     * are copied as well.
     */
    public static WindowInsetsCompat toWindowInsetsCompat(View view, WindowInsets insets) {
        // Null insets throw NullPointerException. A null or detached view is allowed and only
        // skips the root data.
        final var compat = new WindowInsetsCompat(Objects.requireNonNull(insets));
        if (view != null && view.isAttachedToWindow()) {
            WindowInsetsCompat rootInsets = WindowInsetsHelper.getRootWindowInsets(view);
            InsetsImpl compatImpl = compat.impl;
            compatImpl.setRootWindowInsets(rootInsets);
            compatImpl.copyRootViewBounds(view.getRootView());
        }
        return compat;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof WindowInsetsCompat)) return false;
        final var other = (WindowInsetsCompat) obj;
        return Objects.equals(impl, other.impl);
    }

    @Override
    public final int hashCode() {
        return (impl == null) ? 0 : impl.hashCode();
    }
}
