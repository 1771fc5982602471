package com.garlalio.internal;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * The parts of the car surface that the host reports: the visible area and the stable area (the
 * one that does not change while the host's controls come and go). Null while not reported.
 */
public final class SurfaceAreas {
    public Rect visibleArea;
    public Rect stableArea;
    /** Where content goes on the surface, as last computed by update. */
    public final Rect contentArea = new Rect();
    /** Runs when update changed contentArea (the surface's owner lays its views out again). */
    public Runnable listener;

    /** Content takes the visible area, else the stable one, else the whole surface; clipped to the surface. */
    public void update(Point surfaceSize) {
        if (surfaceSize == null) {
            return;
        }
        Rect area = new Rect(0, 0, surfaceSize.x, surfaceSize.y);
        Rect reported = visibleArea != null ? visibleArea : stableArea;
        if (reported != null && !area.intersect(reported)) {
            area.set(0, 0, surfaceSize.x, surfaceSize.y);
        }
        if (!area.equals(contentArea)) {
            contentArea.set(area);
            if (listener != null) {
                listener.run();
            }
        }
    }
}
