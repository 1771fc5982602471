package com.garlalio.internal;

import android.graphics.Rect;

/**
 * The parts of the car surface that the host reports: the visible area and the stable area (the
 * one that does not change while the host's controls come and go). Null while not reported.
 */
public final class SurfaceAreas {
    public Rect visibleArea;
    public Rect stableArea;
}
