/*
 * Singleton Executor that posts each runnable to a main-looper Handler. Tasks run on the UI thread
 * in posting order and never inline, even when called from the main thread.
 */
package com.garlalio.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public enum MainThreadExecutor implements Executor {
    INSTANCE;

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void execute(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
