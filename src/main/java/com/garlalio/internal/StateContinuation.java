/*
 * Continuation object for MapsGuidanceHelper.update that keeps the step label, the last result and
 * the store, source, session and flag in use between resumptions.
 */
package com.garlalio.internal;

public final class StateContinuation extends SuspendableContinuation {
    public int label;
    public Object result;
    public StateStore store;
    public StateSource source;
    public SessionInfo session;
    public boolean flag;

    public StateContinuation(Continuation2 continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label and re-enters update with null and false arguments and this
        // object last; the OR keeps the lower bits.
        this.label |= Integer.MIN_VALUE;
        Object s = MapsGuidanceHelper.update(null, null, false, this);
        return s;
    }
}
