package com.garlalio.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Work done off the main thread (a ResultListenerTask run by a CallbackFutureTask) whose result is
 * handed to onResult on the main thread, once: cancelled is set when a result has been posted.
 */
public abstract class BackgroundTask2 {
    public final AtomicBoolean cancelled = new AtomicBoolean();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void postResult(Object result) {
        if (cancelled.compareAndSet(false, true)) {
            mainHandler.post(() -> onResult(result));
        }
    }

    public abstract void onResult(Object result);
}
