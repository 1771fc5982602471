/*
 * A continuation frame that keeps the saved locals of a suspending ContinuationHelper call between
 * suspensions. On resume it stores the incoming result and sets the sign bit of suspendBits. It
 * then re-enters ContinuationHelper.continueWith with this frame and returns whatever that call
 * returns.
 */
package com.garlalio.internal;

import java.io.Serializable;

public final class SuspendContinuation6 extends SuspendableContinuation {
    public Object stateA;
    public Object stateB;
    public Serializable stateC;
    public PayloadResult stateD;
    public boolean flagE;
    public int indexF;
    public Object resultG;
    public int suspendBits;
    public final ContinuationHelper owner;

    public SuspendContinuation6(ContinuationHelper continuationHelper, Continuation2 continuation) {
        super(continuation);
        this.owner = continuationHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resultG = obj;
        this.suspendBits |= Integer.MIN_VALUE;
        return ContinuationHelper.continueWith(this.owner, false, this);
    }
}
