/*
 * Turns touches on a dashboard view into gestures replayed on a mirrored display through an
 * accessibility service. A down event stores position and time in the shared controller. A second
 * pointer or a cancel marks the gesture cancelled. On the up event, if the gesture was not
 * cancelled and forwarding is on, a tap or swipe stroke is built in mirror coordinates and
 * dispatched.
 */
package com.garlalio.internal;

import android.accessibilityservice.GestureDescription;
import android.content.Context;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.garlalio.youtube.LauncherMirrorService;
import com.garlalio.youtube.LauncherMirrorTouchService;
import com.nghien.carviewapp.duodirect.auto.R;

public final class GestureTouchListener implements View.OnTouchListener {
    public final DashboardController gesture;
    public final Context context;

    public GestureTouchListener(DashboardController dashboardController, Context context) {
        this.gesture = dashboardController;
        this.context = context;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        DashboardController dashboardController = this.gesture;
        View view2 = dashboardController.targetView;
        int actionMasked = motionEvent.getActionMasked();
        boolean dispatched = false;
        // Action values follow MotionEvent: 0 is down, 1 is up, 3 is cancel and 5 is a second
        // pointer going down.
        if (actionMasked != 0) {
            if (actionMasked == 1) {
                if (!dashboardController.cancelled) {
                    if (dashboardController.forwardingEnabled) {
                        long eventTime = motionEvent.getEventTime() - dashboardController.downTime;
                        // A tap means movement within the system touch slop and a press shorter
                        // than 450 ms; anything else becomes a swipe.
                        boolean z = Math.hypot((double) (motionEvent.getX() - dashboardController.downX), (double) (motionEvent.getY() - dashboardController.downY)) < ((double) ViewConfiguration.get(this.context).getScaledTouchSlop()) && eventTime < 450;
                        // Points are kept as fractions of the view size, so a touch at x 300 on a
                        // 600-wide view maps to the middle of the mirror whatever its width.
                        float width = dashboardController.downX / ((float) view2.getWidth());
                        float height = dashboardController.downY / ((float) view2.getHeight());
                        float x = motionEvent.getX() / ((float) view2.getWidth());
                        float y = motionEvent.getY() / ((float) view2.getHeight());
                        if (LauncherMirrorTouchService.instance != null && LauncherMirrorService.isRunning()) {
                            int mirrorWidth = LauncherMirrorService.isRunning() ? LauncherMirrorService.instance.width : 1;
                            int mirrorHeight = LauncherMirrorService.isRunning() ? LauncherMirrorService.instance.height : 1;
                            Path path = new Path();
                            path.moveTo(LauncherMirrorTouchService.scaleCoordinate(mirrorWidth, width), LauncherMirrorTouchService.scaleCoordinate(mirrorHeight, height));
                            // A tap is a single-point path; a swipe adds a line to the release
                            // point.
                            if (!z) {
                                path.lineTo(LauncherMirrorTouchService.scaleCoordinate(mirrorWidth, x), LauncherMirrorTouchService.scaleCoordinate(mirrorHeight, y));
                            }
                            // Taps last 50 ms. Swipes reuse the press duration clamped to
                            // 100..1500 ms, so a 2000 ms drag replays in 1500 ms.
                            long j = 50;
                            if (!z) {
                                j = Math.max(100, Math.min(1500, eventTime));
                            }
                            dispatched = LauncherMirrorTouchService.instance.dispatchGesture(new GestureDescription.Builder().addStroke(new GestureDescription.StrokeDescription(path, 0, j)).build(), null, null);
                        }
                        // The toast appears when the mirror or touch service is not running, or
                        // when the service rejects the gesture.
                        if (!dispatched) {
                            Toast.makeText(this.context, R.string.duo_touch_needed, Toast.LENGTH_LONG).show();
                        }
                        view2.performClick();
                    }
                }
            } else if (actionMasked == 3 || actionMasked == 5) {
                dashboardController.cancelled = true;
            }
        } else {
            dashboardController.downX = motionEvent.getX();
            dashboardController.downY = motionEvent.getY();
            dashboardController.downTime = motionEvent.getEventTime();
            dashboardController.cancelled = false;
        }
        // Every event is consumed, which keeps the view receiving the rest of the gesture through
        // to the up event.
        return true;
    }
}
