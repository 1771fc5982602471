/*
 * Tracks retries and computes a growing delay per attempt.
 */
package com.garlalio.internal;

public final class RetryState {
    public int retryCount;
    public long delayMillis;
    public boolean pending;
    public boolean active;

    /**
     * The old count picks the table entry, capped at index 4: with base 1000 the first call gives
     * 3000, and later calls top out at 61000.
     */
    public final void scheduleNext(long baseDelay) {
        int min = Math.min(retryCount++, 4);
        delayMillis = baseDelay + (new long[]{2_000L, 5_000L, 15_000L, 30_000L, 60_000L})[min];
        retryCount = Math.min(retryCount, 5);
    }

    public final void reset() {
        retryCount = 0;
        delayMillis = 0L;
    }
}
