package com.garlalio.internal;

import java.util.concurrent.Executors;

/** Delays for dispatchers whose executor cannot schedule: one daemon thread keeps the time. */
public final class FallbackDelay {
    public static final ExecutorDispatcher INSTANCE = new ExecutorDispatcher(Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DefaultExecutor");
        thread.setDaemon(true);
        return thread;
    }));
}
