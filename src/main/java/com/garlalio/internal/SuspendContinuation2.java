/*
 * Continuation frame for a suspending call on SuspendOwner: it keeps the result and saved values
 * between resumptions and re-enters the owner with itself.
 */
package com.garlalio.internal;

public final class SuspendContinuation2 extends SuspendableContinuation {
    public Object resultValue;
    public int labelBits;
    public PayloadResult savedState;
    public ContinuationHelper savedFlow;
    public Object thirdArg;
    public Object firstArg;
    public Object secondArg;
    public final SuspendOwner owner;

    public SuspendContinuation2(SuspendOwner owner, Continuation2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resultValue = obj;
        // Sets the top bit of labelBits, keeping the lower bits, before calling owner.resume with
        // null and this frame.
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.resume(null, this);
    }
}
