/*
 * Touch listener on a MapsPanelView web view that turns short taps into a script call inside the
 * page and cancels guidance when a drag moves past the touch slop. It records the down position
 * and compares later move and up events against it. It returns false in every case, so the web
 * view still receives every event.
 */
package com.garlalio.internal;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.garlalio.youtube.MapsPanelView;

public final class WebViewTouchListener implements View.OnTouchListener {
    public float downX;
    public float downY;
    public final MapsPanelView player;

    public WebViewTouchListener(MapsPanelView panel) {
        this.player = panel;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        MapsPanelView panel = this.player;
        // While the panel's touching flag is set, nothing is recorded or sent.
        if (panel.touching) {
            return false;
        }
        // Action 0 is ACTION_DOWN; its position is the origin for the slop checks that follow.
        if (motionEvent.getActionMasked() == 0) {
            this.downX = motionEvent.getX();
            this.downY = motionEvent.getY();
            return false;
        }
        // An ACTION_MOVE past the scaled touch slop, measured as straight-line distance from the
        // down point, cancels guidance; with a slop of 24, a move of 18 across and 24 down
        // (distance 30) cancels.
        if (motionEvent.getActionMasked() == 2 && Math.hypot(motionEvent.getX() - this.downX, motionEvent.getY() - this.downY) > ViewConfiguration.get(panel.getContext()).getScaledTouchSlop()) {
            panel.cancelGuidance();
            return false;
        }
        // Only an ACTION_UP that stays within the slop counts as a tap.
        if (motionEvent.getActionMasked() != 1 || Math.hypot(motionEvent.getX() - this.downX, motionEvent.getY() - this.downY) > ViewConfiguration.get(panel.getContext()).getScaledTouchSlop()) {
            return false;
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        WebView webView = panel.webView;
        if (panel.searchHost == null || panel.guidance != null || !panel.attached || panel.destroyed || !MapsPanelView.isGoogleHttpsUrl(webView.getUrl())) {
            return false;
        }
        // The current counter values are captured before the script runs and passed with the panel
        // to CollapseCallback.
        int i = panel.dismissCounter;
        int i2 = panel.hookCounter;
        float scale = webView.getScale();
        // A zero, negative or non-finite scale, or a non-finite coordinate, would make the
        // division below give Infinity or NaN, so such taps are dropped.
        if (scale <= 0.0f || !Float.isFinite(scale) || !Float.isFinite(x) || !Float.isFinite(y)) {
            return false;
        }
        // tap coordinates are passed in page units, not screen pixels
        webView.evaluateJavascript(EncryptedStrings.tapScript + "(" + (x / scale) + "," + (y / scale) + ")", new CollapseCallback(panel, i, i2, 1));
        return false;
    }
}
