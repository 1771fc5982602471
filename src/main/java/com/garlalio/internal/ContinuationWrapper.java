/*
 * Keeps the state of a suspended ContinuationHelper.continueWith call and re-enters that call when
 * resumed.
 */
package com.garlalio.internal;

/**
 * Continuation state for the suspending {@link ContinuationHelper#continueWith} call.
 */
public final class ContinuationWrapper extends SuspendableContinuation {
    public final ContinuationHelper owner;
    public IntHolder2 state;
    public Object result;
    public int label;

    public ContinuationWrapper(ContinuationHelper owner, SuspendableContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The resumed value is stored and the sign bit of label is set before continueWith is
        // called again with null, false and this object as its continuation.
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.continueWith(null, false, this);
    }
}
