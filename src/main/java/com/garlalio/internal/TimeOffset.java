/*
 * Immutable holder whose adjustedTime is the given time plus a fixed 2800, so 1000 becomes 3800.
 */
package com.garlalio.internal;

public final class TimeOffset {
    public final long adjustedTime;

    public TimeOffset(long time) {
        this.adjustedTime = time + 2800;
    }
}
