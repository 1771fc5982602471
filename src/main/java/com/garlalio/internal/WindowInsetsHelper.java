package com.garlalio.internal;

import android.view.View;
import android.view.WindowInsets;

public abstract class WindowInsetsHelper {
        public static WindowInsets dispatchApplyInsets(View view, WindowInsets insets) {
            return view.dispatchApplyWindowInsets(insets);
        }

        public static WindowInsets applyInsets(View view, WindowInsets insets) {
            return view.onApplyWindowInsets(insets);
        }
}
