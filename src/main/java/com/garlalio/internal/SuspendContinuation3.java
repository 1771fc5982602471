/*
 * Holds the state of one suspended call into BookmarkStore.runSuspended. On resume, invokeSuspend
 * stores the incoming value, sets the sign bit of savedCount and re-enters runSuspended with this
 * same frame.
 */
package com.garlalio.internal;

public final class SuspendContinuation3 extends SuspendableContinuation {
    public Object[] savedLocals;
    public int savedIndex;
    public int savedLength;
    public Object result;
    public int savedCount;

    public SuspendContinuation3(Continuation2 continuation) {
        super(continuation);
    }

    @Override // com.garlalio.internal.SuspendableContinuation
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.savedCount |= Integer.MIN_VALUE;
        return BookmarkStore.runSuspended(null, this);
    }
}
