/*
 * Defers a callable's work to the holder's executor. run itself only submits a task there, and
 * that task completes the future with the callable's value or fails it with the thrown exception.
 */
package com.garlalio.internal;

import androidx.concurrent.futures.ResolvableFuture;

import java.util.concurrent.Callable;

/** Runs a callable that came due on the holder's executor and completes the future with its result. */
public final class ScheduledCallable implements Runnable {
    public final SchedulerHolder scheduler;
    public final Callable callable;
    public final FutureHolder completion;

    public ScheduledCallable(SchedulerHolder scheduler, Callable callable, FutureHolder completion) {
        this.scheduler = scheduler;
        this.callable = callable;
        this.completion = completion;
    }

    @Override
    public final void run() {
        this.scheduler.executor.execute(() -> {
            try {
                ((ResolvableFuture) this.completion.delegate).set(this.callable.call());
            } catch (Exception e) {
                // Catching Exception means a failing callable settles the future instead of
                // leaving it pending. An Error thrown by call() is not caught.
                this.completion.setException(e);
            }
        });
    }
}
