package com.garlalio.internal;

/**
 * Smooths the distance samples of one source. value is NaN while empty; timestampMs is the
 * last sample's time on the elapsedRealtime clock. DistanceTracker locks on this object.
 */
public final class DistanceFilter {
    /** A reading older than this is stale; remote samples are accepted up to the same age. */
    private static final long STALE_MS = 5000L;

    public float value = Float.NaN;
    public long timestampMs;
    public boolean approaching;

    /** Takes a sample newer than the last one; returns whether it was taken. */
    public synchronized boolean offer(float sample, long timestamp, long now, boolean approaching) {
        if (!Float.isFinite(sample) || sample < 0f || timestamp <= timestampMs || timestamp > now) {
            return false;
        }
        // A gap, or a switch between approaching and following, restarts the average.
        if (Float.isNaN(value) || timestamp - timestampMs > STALE_MS || approaching != this.approaching) {
            value = sample;
        } else {
            value += (sample - value) * 0.5f;
        }
        timestampMs = timestamp;
        this.approaching = approaching;
        return true;
    }

    /** When the current reading goes stale, or Long.MAX_VALUE while empty. */
    public synchronized long nextDeadline(long now) {
        return Float.isNaN(value) || timestampMs <= 0L ? Long.MAX_VALUE : timestampMs + STALE_MS;
    }

    /**
     * The reading at now: the smoothed distance, the milliseconds it stays valid, the sample's
     * timestamp and whether it was approaching. An empty or stale filter gives an invalid one.
     */
    public synchronized TimedThreshold readAt(long now) {
        long age = now - timestampMs;
        if (Float.isNaN(value) || timestampMs <= 0L || age < 0L || age >= STALE_MS) {
            return new TimedThreshold(Float.NaN, 0f, 0L, false);
        }
        return new TimedThreshold(value, STALE_MS - age, timestampMs, approaching);
    }
}
