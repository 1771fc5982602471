package com.garlalio.internal;

/** Checks on the job of a coroutine context. */
public abstract class JobChecks {
    /** Throws the job's cancellation when context has a job that is no longer active. */
    public static void ensureActive(CoroutineContext context) {
        CoroutineJob job = (CoroutineJob) context.get(CoroutineKeys.JOB_KEY);
        if (job != null && !job.isActive()) {
            throw job.getCancellationException();
        }
    }
}
