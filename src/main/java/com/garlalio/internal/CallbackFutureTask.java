/*
 * Wraps a background task in a FutureTask and, once it finishes, delivers its result to a callback
 * unless the callback's cancelled flag is set.
 */
package com.garlalio.internal;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CallbackFutureTask extends FutureTask {
    public final BackgroundTask2 callback;

    public CallbackFutureTask(BackgroundTask2 callback, ResultListenerTask task) {
        super(task);
        this.callback = callback;
    }

    @Override
    public final void done() {
        BackgroundTask2 callback = this.callback;
        AtomicBoolean cancelled = callback.cancelled;
        try {
            // get() does not block here, because FutureTask calls done() only after the task has
            // completed, been cancelled or failed.
            Object result = get();
            if (!cancelled.get()) {
                callback.postResult(result);
            }
        } catch (InterruptedException ignored) {
        } catch (ExecutionException e) {
            // A failure inside the task is rethrown together with its original cause.
            ErrorThrower.throwRuntime("An error occurred while executing doInBackground()", e.getCause());
        } catch (CancellationException e) {
            // A cancelled future still posts null to the callback, unless the callback's own flag
            // was set.
            if (!cancelled.get()) {
                callback.postResult(null);
            }
        } catch (Throwable e) {
            ErrorThrower.throwRuntime("An error occurred while executing doInBackground()", e);
        }
    }
}
