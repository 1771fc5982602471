/*
 * Static helpers that pass platform WindowInsets to a View and wrap a view's root insets as
 * WindowInsetsCompat.
 */
package com.garlalio.internal;

import android.view.View;
import android.view.WindowInsets;

public abstract class WindowInsetsHelper {
        public static WindowInsets dispatchApplyInsets(View view, WindowInsets insets) {
            // Dispatching goes through the view's insets listener or its own handler, and a
            // ViewGroup passes the result on to its children.
            return view.dispatchApplyWindowInsets(insets);
        }

        public static WindowInsets applyInsets(View view, WindowInsets insets) {
            // Calls only this view's own handler, skipping listeners and children.
            return view.onApplyWindowInsets(insets);
        }

        /** The insets of the view's window, null while it is detached; they are their own root insets. */
        public static WindowInsetsCompat getRootWindowInsets(View view) {
            WindowInsets insets = view.getRootWindowInsets();
            if (insets == null) {
                return null;
            }
            // No view is passed, so the wrapper is built from the insets alone.
            WindowInsetsCompat compat = WindowInsetsCompat.toWindowInsetsCompat(null, insets);
            compat.impl.setRootWindowInsets(compat);
            // Copies bounds from the top of the view hierarchy, not from the given view.
            compat.impl.copyRootViewBounds(view.getRootView());
            return compat;
        }
}
