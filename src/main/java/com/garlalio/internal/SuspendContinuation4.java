/*
 * Resumable frame for a suspending ContinuationHelper call; each resume stores the value in result
 * and re-enters ContinuationHelper.invokeStep with this frame.
 */
package com.garlalio.internal;

public final class SuspendContinuation4 extends SuspendableContinuation {
    public ContinuationHelper delegate;
    public final ContinuationHelper host;
    public Object result;
    public CoroutineScope2 scope;
    /**
     * Holds the step reached; invokeSuspend sets its sign bit on each resume.
     */
    public int state;

    public SuspendContinuation4(ContinuationHelper continuationHelper, SuspendableContinuation completion) {
        super(completion);
        this.host = continuationHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sign bit marks the continuation as resumed.
        this.state |= Integer.MIN_VALUE;
        return ContinuationHelper.invokeStep(this.host, this);
    }
}
