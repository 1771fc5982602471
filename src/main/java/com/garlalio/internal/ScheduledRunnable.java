/*
 * When run, hands the dispatcher and completion to the holder's executor inside a
 * CompletionRunnable whose kind is derived from this object's kind.
 */
package com.garlalio.internal;

public final class ScheduledRunnable implements Runnable {
    public final int kind;
    public final SchedulerHolder task;
    public final Runnable dispatcher;
    public final FutureHolder completion;

    public ScheduledRunnable(SchedulerHolder scheduledExecutor, Runnable runnable, FutureHolder cancellableContinuation, int i) {
        this.kind = i;
        this.task = scheduledExecutor;
        this.dispatcher = runnable;
        this.completion = cancellableContinuation;
    }

    @Override
    public final void run() {
        // Kind 0 maps to 0 and kind 1 maps to 2; any other kind, for example 5, maps to 1.
        if (kind == 0) {
            task.executor.execute(new CompletionRunnable(dispatcher, completion, 0));
        } else if (kind == 1) {
            task.executor.execute(new CompletionRunnable(dispatcher, completion, 2));
        } else {
            task.executor.execute(new CompletionRunnable(dispatcher, completion, 1));
        }
    }
}
