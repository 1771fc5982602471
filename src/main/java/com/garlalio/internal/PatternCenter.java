package com.garlalio.internal;

/** A finder-pattern center: its position, module size and how many row scans confirmed it. */
public final class PatternCenter {
    public final float x;
    public final float y;
    public final float moduleSize;
    public final int count;

    public PatternCenter(float x, float y, float moduleSize, int count) {
        this.x = x;
        this.y = y;
        this.moduleSize = moduleSize;
        this.count = count;
    }
}
