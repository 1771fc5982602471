/*
 * Runnable that switches on mode over untyped host and payload objects. In modes 0 and 1 the host
 * is an AppLauncherView and the payload a SecondaryDisplay, and the task acts only when that
 * display and the first value are still current and the second value equals the view's dpi. Mode 1
 * also shows a maps-unavailable toast. Any other mode treats the host as a browser activity and
 * the payload as a WebView, and passes both ints on to a delayed page load.
 */
package com.garlalio.internal;

import android.webkit.WebView;

import com.nghien.carviewapp.duodirect.auto.R;

public final class MapsAvailabilityTask implements Runnable {
    public final int mode;
    /**
     * Its runtime type must match what the mode casts it to, or run throws ClassCastException.
     */
    public final Object host;
    public final Object payload;
    public final int firstValue;
    public final int secondValue;

    public MapsAvailabilityTask(Object host, Object payload, int firstValue, int secondValue, int mode) {
        this.mode = mode;
        this.host = host;
        this.payload = payload;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                AppLauncherView view = (AppLauncherView) this.host;
                SecondaryDisplay display = (SecondaryDisplay) this.payload;
                int i = this.firstValue;
                int j = this.secondValue;
                // Drops stale results: if the display, the first value or the dpi has changed
                // since the task was made, nothing happens and lastSource is kept.
                if (view.isCurrent(display, i) && j == view.dpi) {
                    view.lastSource = null;
                    return;
                }
                return;
            case 1:
                AppLauncherView view2 = (AppLauncherView) this.host;
                SecondaryDisplay display2 = (SecondaryDisplay) this.payload;
                int i2 = this.firstValue;
                int j2 = this.secondValue;
                if (view2.isCurrent(display2, i2) && j2 == view2.dpi) {
                    view2.lastSource = null;
                    view2.pane.showToast(R.string.assistant_maps_unavailable);
                    return;
                }
                return;
            default:
                CarBrowserActivity activity = (CarBrowserActivity) this.host;
                WebView webView = (WebView) this.payload;
                CarBrowserActivity.forwardLoadPageWithDelay(this.firstValue, this.secondValue, webView, activity);
                return;
        }
    }
}
