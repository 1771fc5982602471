/*
 * Runs one of three deferred jobs on a stored target chosen by kind: restarting voice recognition
 * on a VoiceController, refreshing the following-distance display of a
 * FollowingDistanceCarActivity, or asking a MapsPanelView's WebView for the page location. The
 * target is cast to the type its kind requires, so a mismatched pair throws ClassCastException.
 * The location poll limits its own rate and reschedules itself through the panel's locationPoller.
 */
package com.garlalio.youtube;

import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;

import com.garlalio.internal.CameraAlert;
import com.garlalio.internal.DistanceTracker;
import com.garlalio.internal.EncryptedStrings;
import com.garlalio.internal.LinkHelper;
import com.garlalio.internal.ListenerRegistry;

/** Runnable whose work is selected by {@link #kind}: 0 voice restart, 1 distance update, otherwise a Maps location poll. */
public final class DeferredTask implements Runnable {
    public final Object target;
    public final int kind;

    public DeferredTask(Object target, int kind) { this.kind = kind; this.target = target; }
    @Override public void run() {
        switch (kind) {
            case 0: {
                VoiceController voice = (VoiceController) target;
                // The session's requestId advances even when no restart follows.
                if (voice.session != null) voice.session.requestId++;
                // Restart only while still listening and a result or end event is outstanding.
                if ((voice.resultPending || voice.endPending) && voice.listening) voice.restartListening();
                return;
            }
            case 1: {
                FollowingDistanceCarActivity activity = (FollowingDistanceCarActivity) target;
                if (activity.dist != null) {
                    long now = SystemClock.elapsedRealtime();
                    CameraAlert distance = DistanceTracker.current;
                    boolean live;
                    // With following distance disabled, live is forced false; otherwise it takes
                    // the value of LinkHelper.isEnabled.
                    if (DistanceTracker.isFollowingDistanceEnabled(activity)) {
                        int state = DistanceServiceBase.state;
                        live = LinkHelper.isEnabled;
                    } else {
                        live = false;
                    }
                    activity.updateDistance(distance, live, now);
                }
                return;
            }
            default: {
                MapsPanelView panel = (MapsPanelView) target;
                final ListenerRegistry registry = panel.listeners;
                final int once = panel.dismissCounter;
                WebView webView = panel.webView;
                // Any one of these conditions ends the poll without rescheduling, so polling
                // resumes only when something posts locationPoller again.
                if (!panel.locating
                        || !panel.attached
                        || panel.destroyed
                        || panel.lastLocation == null
                        || !FollowLocationListener.isValidFix(panel.lastLocation)
                        || panel.locationPending
                        || panel.userLocationChanged
                        || panel.navigating
                        || panel.errorView.getVisibility() == View.VISIBLE
                        || !MapsPanelView.isMapsUrl(webView.getUrl())) {
                    return;
                }
                long now = SystemClock.elapsedRealtime();

                // Poll less often and need a larger move while a listener is registered.
                long interval = 4_000L;
                if (registry.listener != null) {
                    interval = 15_000L;
                }

                // A pending location still close to the last fix (under 30 by distanceTo with a
                // listener, 12 without) is not worth a new query.
                if (panel.pendingLocation != null
                        && panel.pendingLocation.distanceTo(panel.lastLocation)
                                < (registry.listener != null ? 30 : 12)) {
                    return;
                }

                // Too soon since the last location: post again for the remaining time, e.g. a 4000
                // ms interval with 1500 ms elapsed reposts after 2500 ms.
                if (panel.pendingLocation != null
                        && now - panel.lastLocationTime < interval) {
                    panel.postDelayed(panel.locationPoller,
                            interval - (now - panel.lastLocationTime));
                    return;
                }

                // locationPending blocks further polls until it is cleared; the new
                // locationCounter value and the dismissCounter read earlier travel with the
                // callback to identify this poll.
                int locationId = ++panel.locationCounter;
                panel.locationPending = true;
                webView.evaluateJavascript(
                        EncryptedStrings.pageScript,
                        new PlayerLocationCallback(panel, locationId, once));
            }
        }
    }
}
