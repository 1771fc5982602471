package com.garlalio.internal;

import android.graphics.Insets;
import android.view.View;

/** The insets behind a {@link WindowInsetsCompat}. This base, for an empty wrapper, holds none. */
public class InsetsImpl {
    /** Flags of an empty wrapper: none. */
    public static final int legacyDefault = 0;

    public final WindowInsetsCompat host;

    public InsetsImpl(WindowInsetsCompat host) {
        this.host = host;
    }

    public void setRootWindowInsets(WindowInsetsCompat rootInsets) {
    }

    public void copyRootViewBounds(View rootView) {
    }

    public void setOverriddenInsets(Insets[] insets) {
    }

    public void setStableInsets(Insets insets) {
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj != null && obj.getClass() == InsetsImpl.class);
    }

    @Override
    public int hashCode() {
        return InsetsImpl.class.hashCode();
    }
}
