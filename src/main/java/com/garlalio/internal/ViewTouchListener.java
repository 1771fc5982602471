/*
 * Routes a View touch to one of three CarBrowserActivity handlers, chosen by mode: 0 for the web
 * view, 1 for the overlay, and any other value for forwarding to the browser.
 */
package com.garlalio.internal;

import android.view.MotionEvent;
import android.view.View;

public final class ViewTouchListener implements View.OnTouchListener {
    public final int mode;
    public final CarBrowserActivity target;

    public ViewTouchListener(CarBrowserActivity target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        switch (mode) {
            case 0:
                // The handler's return value decides whether the touch counts as consumed.
                return CarBrowserActivity.invokeOnWebViewTouch(target, v, e);
            case 1:
                return CarBrowserActivity.invokeOverlayTouch(target, v, e);
            default:
                return CarBrowserActivity.forwardBrowserTouch(target, v, e);
        }
    }
}
