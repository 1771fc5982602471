package com.garlalio.youtube;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.garlalio.internal.ReceiveValueCallback;

/**
 * Web view for the car screen. In D-pad mode a rotary or wheel scroll steps the page helper's
 * focus (window.__carViewDpad) instead of scrolling, when the page has that helper; with
 * reverseDirection the step direction is turned round.
 */
public class CarViewWebView extends WebView {
    public boolean reverseDirection;
    public boolean dpadEnabled;

    public CarViewWebView(Context context) {
        super(context);
    }

    /** With D-pad mode on, the view can take focus even in touch mode, for the rotary control. */
    public void setYouTubeDpadEnabled(boolean enabled) {
        dpadEnabled = enabled;
        if (enabled) {
            setFocusable(true);
            setFocusableInTouchMode(true);
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (dpadEnabled && event.getAction() == MotionEvent.ACTION_SCROLL
                && event.getAxisValue(MotionEvent.AXIS_VSCROLL) != 0f) {
            // The answer ("true" when the helper exists) decides how the event is handled.
            evaluateJavascript("typeof window.__carViewDpad==='function'",
                    new ReceiveValueCallback(this, MotionEvent.obtain(event), 0));
            return true;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    /** Steps page focus when the helper answered; else the event goes to the web view as usual. */
    public static void dispatchGenericMotionEventIfFocused(CarViewWebView view, MotionEvent event, String hasHelper) {
        try {
            if (!view.hasFocus()) return;
            if ("true".equals(hasHelper)) {
                boolean down = event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0f;
                if (view.reverseDirection) down = !down;
                view.evaluateJavascript("window.__carViewDpad('" + (down ? "next" : "prev") + "','"
                        + (down ? "down" : "up") + "',false);", null);
            } else {
                view.onGenericMotionEvent(event);
            }
        } finally {
            event.recycle();
        }
    }
}
