/*
 * Continuation used by ContinuationHelper.runSuspending. The saved fields keep its locals across a
 * suspension, and label records where to resume. invokeSuspend stores the result, flags the call
 * as a resumption and re-enters runSuspending with this object.
 */
package com.garlalio.internal;

public final class SuspendStateMachine extends SuspendableContinuation {
    public ContinuationHelper savedHelper;
    public SuspendedValue savedValue;
    public boolean savedFlag;
    public Object result;
    public int label;
    public final ContinuationHelper helper;

    public SuspendStateMachine(ContinuationHelper continuationHelper, Continuation2 continuation) {
        super(continuation);
        this.helper = continuationHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks the call as a resumption; for example, label 1 becomes
        // 0x80000001.
        this.label |= Integer.MIN_VALUE;
        return ContinuationHelper.runSuspending(this.helper, false, this);
    }
}
