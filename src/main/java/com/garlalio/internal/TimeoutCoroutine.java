/*
 * Coroutine that, when run as a Runnable, cancels itself with a TimeoutException2 naming
 * timeMillis. describe appends the same value to the base description.
 */
package com.garlalio.internal;

public final class TimeoutCoroutine extends CoroutineContinuation2 implements Runnable {
    public final long timeMillis;

    public TimeoutCoroutine(long j, SuspendableContinuation continuation) {
        super(continuation, continuation.getContext());
        this.timeMillis = j;
    }

    @Override
    public final String describe() {
        return super.describe() + "(timeMillis=" + this.timeMillis + ")";
    }

    @Override // java.lang.Runnable
    public final void run() {
        // With timeMillis 500 the message reads "Timed out waiting for 500".
        String msg = "Timed out waiting for " + this.timeMillis + "";
        cancelCoroutine(new TimeoutException2(msg, this));
    }
}
