/*
 * Handles the result of the Maps page script for one locate request. The callback first drops
 * itself if its request, dismiss sequence or page load is stale. In touch mode, the returned JSON
 * point is scaled to view pixels and tapped with a synthetic down/up pair. Otherwise, the string
 * "true" means success. Each failure re-posts the panel's locationTimeout after 500 ms. After 20
 * failures, guidance is cancelled and an unavailable banner is shown.
 */
package com.garlalio.internal;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garlalio.youtube.MapsPanelView;
import com.nghien.carviewapp.duodirect.auto.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the result of the page script: either taps the reported point or checks the
 * returned flag, and retries a limited number of times when nothing was applied.
 */
public final class ScriptResultCallback2 implements ValueCallback {
    @NonNull
    public final MapsPanelView owner;
    /**
     * These are compared against the panel's searchCounter, dismissCounter and loadCounter
     * captured when the script was started.
     */
    public final int requestId;
    public final int expectedSeq;
    public final int expectedVersion;
    public final boolean useTouch;

    public ScriptResultCallback2(@NonNull MapsPanelView owner, int requestId, int expectedSeq,
                          int expectedVersion, boolean useTouch) {
        this.owner = owner;
        this.requestId = requestId;
        this.expectedSeq = expectedSeq;
        this.expectedVersion = expectedVersion;
        this.useTouch = useTouch;
    }

    @Override
    public void onReceiveValue(Object value) {
        String result = (String) value;
        MapsPanelView panel = owner;
        TextView banner = panel.banner;
        Runnable timeout = panel.locationTimeout;
        // A reply from a superseded request returns without clearing scriptPending, because that
        // flag now belongs to the newer request.
        if (requestId != panel.searchCounter) return;
        panel.scriptPending = false;
        if (!panel.locating || !panel.attached || panel.destroyed
                || expectedSeq != panel.dismissCounter) return;
        // If the page has reloaded since the script ran, the result is thrown away and the timeout
        // reruns at once.
        if (expectedVersion != panel.loadCounter) {
            panel.removeCallbacks(timeout);
            panel.post(timeout);
            return;
        }
        boolean applied;
        if (useTouch) {
            WebView web = panel.webView;
            try {
                JSONObject point = new JSONObject(result);
                float scale = web.getScale();
                // Page coordinates are multiplied by the WebView scale. Example: x=100 at scale 2
                // gives 200 px, which must fall within [0, width).
                float x = (float) point.getDouble("x") * scale;
                float y = (float) point.getDouble("y") * scale;
                applied = Float.isFinite(x) && Float.isFinite(y)
                        && x >= 0f && y >= 0f
                        && x < web.getWidth() && y < web.getHeight();
                if (applied) {
                    // The up event follows the down event 32 ms later at the same point. touching
                    // is true only while these events are dispatched.
                    long down = SystemClock.uptimeMillis();
                    panel.touching = true;
                    try {
                        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
                        for (int action : actions) {
                            MotionEvent event = panel.obtainMotionEvent(down,
                                    down + (long) (action == MotionEvent.ACTION_UP ? 32 : 0),
                                    action, x, y);
                            try {
                                web.dispatchTouchEvent(event);
                            } finally {
                                event.recycle();
                            }
                        }
                    } finally {
                        panel.touching = false;
                    }
                }
            } catch (JSONException cannotApply) {
                applied = false;
            }
        } else {
            // Without touch mode, only the exact string "true" counts as success.
            applied = "true".equals(result);
        }
        if (!applied) {
            // The counter is incremented before the check, so there are 19 retries 500 ms apart.
            // The 20th failure gives up.
            if (++panel.locationAttempts < 20) {
                panel.removeCallbacks(timeout);
                panel.postDelayed(timeout, 500L);
            } else {
                // Give up after too many attempts and show the unavailable message.
                panel.cancelGuidance();
                banner.setText(AndroidUtil.getLocalizedString(panel.context,
                        R.string.maps_follow_page_unavailable));
                banner.setVisibility(View.VISIBLE);
            }
            return;
        }
        // A success resets the retry count and hides the banner.
        panel.locationAttempts = 0;
        panel.userLocationChanged = false;
        banner.setVisibility(View.GONE);
    }
}
