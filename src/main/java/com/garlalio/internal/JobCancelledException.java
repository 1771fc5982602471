/*
 * A CancellationException that carries the job that was cancelled and appends it to toString. The
 * cause is attached only when it is non-null.
 */
package com.garlalio.internal;

import java.util.concurrent.CancellationException;

/** Cancellation of a job, naming the job that was cancelled. */
public final class JobCancelledException extends CancellationException {
    public final CoroutineJob job;

    public JobCancelledException(String message, Throwable cause, CoroutineJob job) {
        super(message);
        this.job = job;
        if (cause != null) {
            initCause(cause);
        }
    }

    @Override
    public String toString() {
        return super.toString() + "; job=" + this.job;
    }
}
