/*
 * Result callback for WebView script evaluations that routes each value by kind. Kind 0 hands a
 * Boolean result to CarBrowserActivity's page-retry check. Kind 1 drives MainActivity's
 * seek-restore polling and reschedules itself until the page reports "true" or 40 attempts pass.
 * Results from an old navigation are dropped by comparing the captured request id with the
 * activity's current navigation generation.
 */
package com.garlalio.internal;

import android.content.ContextWrapper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.garlalio.youtube.MainActivity;

public final class EvalResultCallback implements ValueCallback {
    /**
     * 0 comes from the car-browser constructor and 1 from the MainActivity one; it decides how
     * target and value are cast in onReceiveValue.
     */
    public final int kind;
    public final ContextWrapper context;
    public final int requestId;
    public final Object target;
    public final int attempt;

    public EvalResultCallback(int requestId, int attempt, WebView webView, CarBrowserActivity carBrowserActivity) {
        this.kind = 0;
        this.context = carBrowserActivity;
        this.requestId = requestId;
        this.target = webView;
        this.attempt = attempt;
    }

    public EvalResultCallback(MainActivity mainActivity, int requestId, int attempt, String url) {
        this.kind = 1;
        this.context = mainActivity;
        this.requestId = requestId;
        this.attempt = attempt;
        this.target = url;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object value) {
        switch (this.kind) {
            case 0:
                CarBrowserActivity.invokeRetryPageCheck((CarBrowserActivity) this.context, this.requestId, (WebView) this.target, this.attempt, (Boolean) value);
                return;
            default:
                MainActivity mainActivity = (MainActivity) this.context;
                String url = (String) this.target;
                String result = (String) value;
                int generation = mainActivity.navigationGeneration;
                // A newer navigation has changed the generation since this check was scheduled, so
                // the result belongs to an old page and is ignored.
                if (this.requestId != generation) {
                    return;
                }
                // Polling stops on success or at the cap. For example, attempt 39 returning
                // "false" schedules attempt 40, and that next callback resets state whatever its
                // result.
                if ("true".equals(result) || this.attempt >= 40) {
                    mainActivity.resetNavigationState();
                    return;
                } else {
                    mainActivity.scheduleSeekRestore(this.attempt + 1, url);
                    return;
                }
        }
    }
}
