/*
 * Holds route and speed-camera display data built from an HlpConfig. fromHudState scans the
 * config's alerts for camera types and formats the distances of the first two it finds. It stores
 * these together with the route id and the config's two range values.
 */
package com.garlalio.internal;

import java.util.Iterator;
import java.util.Locale;

public final class RouteInfo2 {
    public final String title;
    public final boolean showCamera;
    public final int currentSpeed;
    public final int speedLimit;
    public final String cameraText;
    public final String nextCameraText;

    public RouteInfo2(String title, boolean showCamera, int currentSpeed, int speedLimit, String cameraText,
               String nextCameraText) {
        this.title = title;
        this.showCamera = showCamera;
        this.currentSpeed = currentSpeed;
        this.speedLimit = speedLimit;
        this.cameraText = cameraText;
        this.nextCameraText = nextCameraText;
    }

    // Uses the first matching alert for cameraText and the second for nextCameraText.
    public static RouteInfo2 fromHudState(HlpConfig config, String routeId, boolean change) {
        String nearby = "";
        String distance = "";
        Iterator iterator = config.alerts.iterator();
        while (iterator.hasNext()) {
            HlpAlert alert = (HlpAlert) iterator.next();
            // When change is false, every alert is skipped, so both camera texts stay empty.
            if (!change) {
                continue;
            }
            // Only alert types 2, 3 and 40 to 46 inclusive count.
            if (alert.type != 2 && alert.type != 3
                    && (alert.type < 40 || alert.type > 46)) {
                continue;
            }
            int d = alert.distanceMeters;
            String s;
            // Negative distances show as "--", values under 1000 as whole metres, and larger ones
            // as kilometres to one decimal; e.g. 1500 gives "1.5 km". Locale.ROOT keeps a dot as
            // the decimal separator.
            if (d < 0) {
                s = "--";
            } else if (d < 1000) {
                s = d + " m";
            } else {
                s = String.format(Locale.ROOT, "%.1f km", d / 1000f);
            }
            if (nearby.isEmpty()) {
                nearby = s;
                continue;
            }
            // Reaching here means a second match was found, and the loop stops, so later alerts
            // are never examined.
            distance = s;
            break;
        }
        // A secondaryRange of zero or less becomes -1, and showCamera takes the value of change.
        return new RouteInfo2(routeId, change, config.primaryRange,
                config.secondaryRange > 0 ? config.secondaryRange : -1, nearby, distance);
    }
}
