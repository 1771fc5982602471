package com.garlalio.internal;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/** One coalesced refresh: scheduled is true while a CleanupRunnable(4) is queued; flush() runs the listeners. */
public final class RefreshState {
    public static boolean scheduled;
    public static final LinkedHashSet<Runnable> listeners = new LinkedHashSet<>();

    private RefreshState() {
    }

    public static void flush() {
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }
}
