/*
 * Sets a view's padding to fixed base values plus the current window insets each time insets are
 * dispatched. Mode 0 adds keyboard and display-cutout insets; any other mode adds system-bar and
 * cutout insets. The base values are kept in fields and are not read back from the view, so
 * repeated dispatches do not stack padding. The insets are returned unchanged, so they are not
 * consumed here.
 */
package com.garlalio.internal;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    /**
     * 0 selects keyboard and cutout insets; any other value selects system bars and cutout.
     */
    public final int mode;
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int paddingBottom;

    public InsetsPaddingListener(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int mode) {
         this.mode = mode;
         this.paddingLeft = paddingLeft;
         this.paddingTop = paddingTop;
         this.paddingRight = paddingRight;
         this.paddingBottom = paddingBottom;
     }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
         switch(mode) {
             case 0:
                int insetsLeft = 0;
                int insetsTop = 0;
                int insetsRight = 0;
                int insetsBottom = 0;
                // API 30 and up combine inset types into one Insets value.
                if (Build.VERSION.SDK_INT >= 30) {
                    Insets insets = windowInsets.getInsets(WindowInsets.Type.ime() | WindowInsets.Type.displayCutout());
                    insetsLeft = insets.left;
                    insetsTop = insets.top;
                    insetsRight = insets.right;
                    insetsBottom = insets.bottom;
                } else {
                    // Before API 30 only the cutout's safe insets are added, with no keyboard
                    // inset, and a missing cutout adds zero on every side.
                    var cutout = windowInsets.getDisplayCutout();
                    if (cutout != null) {
                        insetsLeft = cutout.getSafeInsetLeft();
                        insetsTop = cutout.getSafeInsetTop();
                        insetsRight = cutout.getSafeInsetRight();
                        insetsBottom = cutout.getSafeInsetBottom();
                    }
                }
                // For example, a base top of 16 with a cutout top of 80 gives a top padding of 96.
                view.setPadding(paddingLeft + insetsLeft, paddingTop + insetsTop, paddingRight + insetsRight, paddingBottom + insetsBottom);
                return windowInsets;
             default:
                QuadInts systemInsets;
                if (Build.VERSION.SDK_INT >= 30) {
                    Insets insets = windowInsets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                    systemInsets = new QuadInts(insets.left, insets.top, insets.right, insets.bottom);
                } else {
                    // Before API 30 the system window insets stand in for the system bars plus
                    // cutout.
                    systemInsets = new QuadInts(
                        windowInsets.getSystemWindowInsetLeft(), 
                        windowInsets.getSystemWindowInsetTop(), 
                        windowInsets.getSystemWindowInsetRight(), 
                        windowInsets.getSystemWindowInsetBottom());
                }
                // QuadInts holds left, top, right and bottom in first through fourth.
                view.setPadding(paddingLeft + systemInsets.first,
                    paddingTop + systemInsets.second, 
                    paddingRight + systemInsets.third, 
                    paddingBottom + systemInsets.fourth);
                return windowInsets;
         }
     }
}
