/*
 * Holds shared static callback state: an untyped LinkedHashSet of callbacks and two
 * CleanupRunnable tasks. clearCallbacks removes the dismiss task from DistanceTracker's main
 * handler queue and drops the restore task from DistanceTracker's listener collection.
 */
package com.garlalio.internal;

import java.util.LinkedHashSet;

public abstract class PendingCallbacks {
    public static final LinkedHashSet callbacks = new LinkedHashSet();
    public static final CleanupRunnable dismissTask = new CleanupRunnable(8);
    public static final CleanupRunnable restoreTask = new CleanupRunnable(9);

    public static void clearCallbacks() {
        DistanceTracker.mainHandler.removeCallbacks(dismissTask);
        DistanceTracker.listeners.remove(restoreTask);
    }
}
