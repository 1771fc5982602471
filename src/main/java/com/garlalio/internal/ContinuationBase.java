/*
 * Resumes a chain of continuations iteratively: each frame's invokeSuspend receives the previous
 * frame's outcome, and the first completion that is not a ContinuationBase gets the final outcome
 * through its own resumeWith.
 */
package com.garlalio.internal;

import java.io.Serializable;

/**
 * Base of compiled suspend functions. A resume runs the state machine; a finished result goes on
 * up the chain of completions in a loop, not by recursion.
 */
public abstract class ContinuationBase implements Continuation2, CallerFrameProvider, Serializable {
    private final Continuation2 completion;

    public ContinuationBase(Continuation2 completion) {
        this.completion = completion;
    }

    public final Continuation2 getCompletion() {
        return this.completion;
    }

    /** Runs the next step; returns the result, or COROUTINE_SUSPENDED when it waits. */
    public abstract Object invokeSuspend(Object result);

    public void releaseIntercepted() {
    }

    /**
     * Subclasses that can be started with a value override this; the base refuses.
     */
    public Continuation2 create(Object value, Continuation2 completion) {
        throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
    }

    @Override
    public CallerFrameProvider getCallerFrame() {
        return this.completion instanceof CallerFrameProvider ? (CallerFrameProvider) this.completion : null;
    }

    @Override
    public final void resumeWith(Object result) {
        ContinuationBase current = this;
        Object param = result;
        while (true) {
            Continuation2 completion = current.completion;
            // A frame without a completion has nowhere to pass its result, so resuming it is an
            // error.
            if (completion == null) {
                throw new IllegalStateException("Trying to resume continuation without completion");
            }
            Object outcome;
            try {
                outcome = current.invokeSuspend(param);
                // A suspended step ends the loop at once; nothing further up the chain runs now.
                if (outcome == CoroutineSuspendMarker.COROUTINE_SUSPENDED) {
                    return;
                }
            } catch (Throwable e) {
                // A thrown exception becomes a FailureResult and travels up the chain like a
                // value.
                outcome = new FailureResult(e);
            }
            current.releaseIntercepted();
            // Example: A completes into B, B into a plain continuation C; A's value v feeds
            // B.invokeSuspend(v), whose result w goes to C.resumeWith(w).
            if (!(completion instanceof ContinuationBase)) {
                completion.resumeWith(outcome);
                return;
            }
            current = (ContinuationBase) completion;
            param = outcome;
        }
    }

    @Override
    public String toString() {
        return "Continuation at " + getClass().getName();
    }
}
