/*
 * Continuation that keeps a suspending call's intermediate values in its fields between
 * resumptions and re-enters owner.invoke with itself when resumed.
 */
package com.garlalio.internal;

public final class SuspendContinuation5 extends SuspendableContinuation {
    public SuspendFunction2 savedTarget;
    public int stateIndex;
    public Object savedArg;
    public Object savedValue;
    public Object savedResult;
    public SuspendState stateMachine;
    public final SuspendFunction2 owner;

    public SuspendContinuation5(SuspendFunction2 owner, Continuation2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.savedValue = result;
        // The sign bit is set while the lower bits keep the state index, so the value owner.invoke
        // reads back differs from any plain state number.
        this.stateIndex |= Integer.MIN_VALUE;

        return this.owner.invoke(null, this);
    }
}
