package com.garlalio.internal;

/** One road alert of a Waze HUD state: its type, distance ahead in metres (-1 unknown) and details. */
public final class HlpAlert {
    public final int type;
    public final int distanceMeters;
    public final int speedKmh;
    public final int severity;
    public final int subtype;

    public HlpAlert(int type, int distanceMeters, int speedKmh, int severity, int subtype) {
        this.type = type;
        this.distanceMeters = distanceMeters;
        this.speedKmh = speedKmh;
        this.severity = severity;
        this.subtype = subtype;
    }
}
