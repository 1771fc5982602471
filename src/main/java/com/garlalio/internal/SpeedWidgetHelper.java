/*
 * Routes speed-widget events to one of two owners, chosen by mode. For the media service, it only
 * schedules a refresh when the car is connected and the widget settings select the matching
 * source. For the layout owner, it either sets the bubble image or reads the speed, limit and
 * camera warnings from a captured view tree. It then updates the bubble's views, saves the live
 * speed and builds accessibility descriptions.
 */
package com.garlalio.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.garlalio.youtube.CarViewMediaService;

import java.util.HashMap;

/**
 * With mode 0 the target is a CarViewMediaService. With any other mode it is a LayoutOwner. Each
 * method casts on that rule.
 */
public final class SpeedWidgetHelper {
    public final int mode;
    public final Object target;

    public SpeedWidgetHelper(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    private final void ignoreView(View view) {
    }

    public final void onBitmapLoaded(Bitmap bitmap) {
        if (mode != 0) {
            ((LayoutOwner) target).setBubbleImage(bitmap);
            return;
        }
        CarViewMediaService carViewMediaService = (CarViewMediaService) target;
        // A destroyed service, no car connection, the widget setting turned off or a different
        // bubble source each skip the refresh.
        if (carViewMediaService.destroyed || !AutoSupport.isCarConnected() || !CarViewPrefs.isVietmapSpeedWidgetAa(carViewMediaService)
                || !"vietmap".equals(CarViewPrefs.getSpeedBubbleSource(carViewMediaService))) {
            return;
        }
        carViewMediaService.scheduleRefresh();
    }

    public final void announceSpeed(View view) {
        // Does nothing in mode 0, since only a LayoutOwner target has speed views.
        if (mode == 0) {
            return;
        }
        LayoutOwner layoutOwner = (LayoutOwner) target;
        Context context = layoutOwner.appContext;
        // Work happens only while the owner is open and visible and isAutoApp returns false.
        if (!layoutOwner.closed && layoutOwner.visible && !layoutOwner.isAutoApp()) {
            layoutOwner.showSpeedPanel();
            HashMap map = new HashMap();
            HashMap map2 = new HashMap();
            // collectViewText fills map with texts and map2 with bitmaps, both keyed by the
            // view-name strings used in the lookups below.
            layoutOwner.collectViewText(view, map, map2);
            int speedLimit = LayoutOwner.parseSpeed((String) map.get("speed_limit_widget_text_view"));
            // Zero and negative parses both become -1, so the limit is shown as -- and saved as
            // -1.
            if (speedLimit <= 0) {
                speedLimit = -1;
            }
            layoutOwner.limitView.setText(speedLimit > 0 ? String.valueOf(speedLimit) : "--");
            int currentSpeed = LayoutOwner.parseSpeed((String) map.get("current_speed_textview"));
            // A negative result from the primary speed view falls back to a second view. Zero
            // counts as a valid speed here, unlike for the limit.
            if (currentSpeed < 0) {
                currentSpeed = LayoutOwner.parseSpeed((String) map.get("osw_current_speed_tv"));
            }
            layoutOwner.currentSpeedView.setText(currentSpeed >= 0 ? String.valueOf(currentSpeed) : "--");
            // Distance texts are saved only when road alerts are enabled; otherwise null is passed
            // for both.
            boolean showDistances = CarViewPrefs.isSpeedBubbleRoadAlertsEnabled(context);
            SetupHelper.saveLiveSpeed(context, currentSpeed, speedLimit,
                    showDistances ? (String) map.get("warning_speed_distance_text_view") : null,
                    showDistances ? (String) map.get("second_warning_speed_distance_text_view") : null);
            layoutOwner.currentSpeedBox.setContentDescription(currentSpeed >= 0 ? MathUtil.concatIntAndStrings(currentSpeed, "T\u1ed1c \u0111\u1ed9 hi\u1ec7n t\u1ea1i ", " km/h t\u1eeb VIETMAP LIVE") : "Ch\u01b0a c\u00f3 t\u1ed1c \u0111\u1ed9 hi\u1ec7n t\u1ea1i t\u1eeb VIETMAP LIVE");
            // The visible cameras are counted before and after the two alert updates, and layout
            // is reapplied only if the count changed, for example from 1 to 2.
            int warningCount = layoutOwner.countVisibleCameras();
            layoutOwner.setCameraAlert(0, (Bitmap) map2.get("warning_alert_image"), (String) map.get("warning_speed_distance_text_view"));
            layoutOwner.setCameraAlert(1, (Bitmap) map2.get("second_warning_alert_image"), (String) map.get("second_warning_speed_distance_text_view"));
            if (warningCount != layoutOwner.countVisibleCameras()) {
                layoutOwner.applyLayout();
            }
            View descriptionView = layoutOwner.bubbleRoot;
            TextView[] distanceViews = layoutOwner.cameraTexts;
            StringBuilder sb = new StringBuilder("VIETMAP LIVE");
            if (speedLimit > 0) {
                sb.append(", giới hạn ").append(speedLimit).append(" km/h");
            }
            for (int i = 0; i < layoutOwner.cameraLayouts.length; i++) {
                // A visibility of 0 is View.VISIBLE. Only visible camera rows whose distance
                // parses above zero add a phrase to the description.
                if (layoutOwner.cameraLayouts[i].getVisibility() == 0) {
                    int distance = LayoutOwner.parseSpeed(String.valueOf(distanceViews[i].getText()));
                    if (distance > 0) {
                        sb.append(", cảnh báo còn ").append(distanceViews[i].getText());
                    }
                }
            }
            descriptionView.setContentDescription(sb.toString());
        }
    }
}
