/*
 * Holds the platform insets that a compat wrapper was built from, plus the values set on it
 * afterwards: the root insets, the root view's system window insets, and the overridden and stable
 * insets. Equality compares the platform insets, the root view insets, the overridden array
 * element by element and the stable insets, and leaves rootInsets out.
 */
package com.garlalio.internal;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import java.util.Arrays;
import java.util.Objects;

/** Insets backed by platform {@link WindowInsets}; below API 30 it also keeps the root view's insets. */
public class InsetsImplLegacy extends InsetsImpl {
    public final WindowInsets platformInsets;
    public WindowInsetsCompat rootInsets;
    public Insets rootViewInsets = Insets.NONE;
    public Insets[] overriddenInsets;
    public Insets stableInsets;

    public InsetsImplLegacy(WindowInsetsCompat host, WindowInsets platformInsets) {
        super(host);
        this.platformInsets = platformInsets;
    }

    @Override
    public void setRootWindowInsets(WindowInsetsCompat rootInsets) {
        this.rootInsets = rootInsets;
    }

    @Override
    public void copyRootViewBounds(View rootView) {
        WindowInsets root = rootView.getRootWindowInsets();
        // A view without root insets gives Insets.NONE, so this method never stores null and
        // equals can call rootViewInsets.equals directly.
        rootViewInsets = root == null ? Insets.NONE : Insets.of(root.getSystemWindowInsetLeft(),
                root.getSystemWindowInsetTop(), root.getSystemWindowInsetRight(), root.getSystemWindowInsetBottom());
    }

    @Override
    public void setOverriddenInsets(Insets[] insets) {
        this.overriddenInsets = insets;
    }

    @Override
    public void setStableInsets(Insets insets) {
        this.stableInsets = insets;
    }

    @Override
    public boolean equals(Object obj) {
        // This is an instanceof check, so a subclass such as InsetsCompat can equal an
        // InsetsImplLegacy that holds the same values.
        if (!(obj instanceof InsetsImplLegacy)) {
            return false;
        }
        InsetsImplLegacy other = (InsetsImplLegacy) obj;
        return Objects.equals(platformInsets, other.platformInsets) && rootViewInsets.equals(other.rootViewInsets)
                && Arrays.equals(overriddenInsets, other.overriddenInsets) && Objects.equals(stableInsets, other.stableInsets);
    }

    @Override
    public int hashCode() {
        // Hashes only two of the four fields that equals compares; both take part in equals, so
        // equal objects still hash alike.
        return Objects.hash(platformInsets, rootViewInsets);
    }
}
