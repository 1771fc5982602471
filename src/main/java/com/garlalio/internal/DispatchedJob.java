package com.garlalio.internal;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * The coroutine of a block run on another dispatcher. DECISION: 0 undecided, 1 the caller
 * suspended, 2 the result arrived first (the caller then returns it without suspending).
 */
public final class DispatchedJob extends CoroutineContinuation2 {
    public static final AtomicIntegerFieldUpdater DECISION =
            AtomicIntegerFieldUpdater.newUpdater(DispatchedJob.class, "_decision");

    private volatile int _decision;

    public DispatchedJob(Continuation2 completion, CoroutineContext context) {
        super(completion, context);
    }

    @Override
    public void completeWithResult(Object state) {
        afterCompletion(state);
    }

    @Override
    public void afterCompletion(Object state) {
        while (true) {
            int decision = DECISION.get(this);
            if (decision == 1) {
                // the caller already suspended: resume it through its dispatcher
                super.afterCompletion(state);
                return;
            }
            if (decision != 0) {
                ErrorThrower.throwIllegalState("Already resumed");
                return;
            }
            if (DECISION.compareAndSet(this, 0, 2)) {
                return;
            }
        }
    }
}
