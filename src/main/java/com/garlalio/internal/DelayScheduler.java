package com.garlalio.internal;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Runs coroutine timeouts on one shared daemon thread, whatever the coroutine's dispatcher. */
public final class DelayScheduler {
    public static final DelayScheduler DEFAULT = new DelayScheduler();

    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, runnable -> {
        Thread thread = new Thread(runnable, "coroutine-timeouts");
        thread.setDaemon(true);
        return thread;
    });

    private DelayScheduler() {
        executor.setRemoveOnCancelPolicy(true);
    }

    /** Cancels task with its timeout after timeMillis, unless the returned handle is disposed first. */
    public DisposableHandle scheduleTimeout(long timeMillis, TimeoutCoroutine task, CoroutineContext context) {
        long due = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeMillis);
        ScheduledFuture<?> future = executor.schedule(new DelayedTask4(due, task), timeMillis, TimeUnit.MILLISECONDS);
        return () -> future.cancel(false);
    }
}
