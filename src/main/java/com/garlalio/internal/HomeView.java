package com.garlalio.internal;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

/** Root view of an OverlayRenderer's display; its children are kept inside the content area. */
public final class HomeView extends FrameLayout {
    public HomeView(Context context) {
        super(context);
    }

    /** Pads this view so its children fill contentArea (surface coordinates); an empty area pads nothing. */
    public final void applyState(Rect contentArea) {
        if (contentArea.isEmpty() || getWidth() == 0) {
            setPadding(0, 0, 0, 0);
            return;
        }
        setPadding(Math.max(0, contentArea.left), Math.max(0, contentArea.top),
                Math.max(0, getWidth() - contentArea.right), Math.max(0, getHeight() - contentArea.bottom));
    }
}
