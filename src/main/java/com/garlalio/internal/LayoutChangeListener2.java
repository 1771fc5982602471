package com.garlalio.internal;

import android.view.View;

import com.garlalio.youtube.DirectDuoPreviewActivity;
import com.garlalio.youtube.FollowingDistanceBubble;

/**
 * Forwards layout changes to one of several targets, chosen by kind.
 */
public final class LayoutChangeListener2 implements View.OnLayoutChangeListener {

    public final int kind;
    public final Object target;

    public LayoutChangeListener2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // kind decides how target is cast. A mismatched pair throws ClassCastException on the
        // first layout. Any kind outside 0–4 treats target as BrowserController.
        switch (kind) {
            case 0:
                CarBrowserActivity.relayRootLayoutChange((CarBrowserActivity) target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                break;
            case 1:
                ((CaviBubbleView) target).updatePosition();
                break;
            case 2:
                ((DirectDuoPreviewActivity) target).updateLayout();
                break;
            case 3:
                ((FollowingDistanceBubble) target).applyFractions();
                break;
            case 4:
                // Applies the renderer's own state to its host view.
                HomeView host = ((OverlayRenderer) target).host;
                host.applyState(((OverlayRenderer) target).state);
                break;
            default:
                ((BrowserController) target).layoutOverlays();
                break;
        }
    }
}
