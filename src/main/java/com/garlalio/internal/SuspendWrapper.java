/*
 * Continuation frame for a suspending call on CheckRequest, storing the result and re-entering the
 * owner.
 */
package com.garlalio.internal;

public final class SuspendWrapper extends SuspendableContinuation {
    public Object resultValue;
    public int stateBits;
    public CheckRequest savedSource;
    public final CheckRequest owner;

    public SuspendWrapper(CheckRequest owner, Continuation2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resultValue = obj;
        // Sets the top bit of stateBits before resuming the owner with null and this frame.
        this.stateBits |= Integer.MIN_VALUE;
        return this.owner.resume(null, this);
    }
}
