package com.garlalio.internal;

import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Runs PendingCallbacks.callbacks: trigger() runs them at once (its dismissTask, CleanupRunnable 8);
 * after a DistanceTracker publish (its restoreTask, CleanupRunnable 9) only when throttle is due.
 */
public final class SyncScheduler {
    public static final Throttle throttle = new Throttle(1000L);

    private SyncScheduler() {
    }

    public static void trigger() {
        throttle.last = SystemClock.elapsedRealtime();
        // A copy, so a callback may add or remove callbacks while running.
        for (Object callback : new ArrayList<Object>(PendingCallbacks.callbacks)) {
            ((Runnable) callback).run();
        }
    }

    /** Due once intervalMillis have passed since the last trigger (elapsedRealtime clock). */
    public static final class Throttle {
        public final long intervalMillis;
        public long last = Long.MIN_VALUE / 2;

        public Throttle(long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }

        public boolean isDue(long now) {
            return now - last >= intervalMillis;
        }
    }
}
