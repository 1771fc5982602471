/*
 * Immutable settings: a start value, an end value, a timeout in milliseconds and an enabled flag.
 */
package com.garlalio.internal;

public final class TimedThreshold {
    public final float startValue;
    public final float endValue;
    public final long timeoutMs;
    public final boolean enabled;

    public TimedThreshold(float f, float f2, long j, boolean z) {
        this.startValue = f;
        this.endValue = f2;
        this.timeoutMs = j;
        this.enabled = z;
    }

    /**
     * Valid needs a positive timeout, a finite non-negative start and a positive end. enabled is
     * not checked.
     */
    public final boolean isValid() { return this.timeoutMs > 0 && Float.isFinite(this.startValue) && this.startValue >= 0.0f && this.endValue > 0.0f; }
}
