/*
 * Job contract extended with await, which takes a continuation, plus accessors for the completed
 * value and the failure cause.
 */
package com.garlalio.internal;

public interface AsyncResult extends CoroutineJob {
    Object await(Continuation2 continuation);

    Object getCompleted();

    Throwable getCompletionExceptionOrNull();
}
