package com.garlalio.internal;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * State of the background loader that CleanupRunnable 7 starts: pendingCount loads wait, running is
 * true while a loader (ContextTask kind 1 on executor) is at work, context is the application context.
 */
public final class BackgroundLoader {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static int pendingCount;
    public static boolean running;
    public static Context context;

    private BackgroundLoader() {
    }
}
