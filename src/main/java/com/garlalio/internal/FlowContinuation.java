/*
 * Keeps the state of a suspended CoroutineScope.emit call and re-enters emit when resumed.
 */
package com.garlalio.internal;

public final class FlowContinuation extends SuspendableContinuation {
    public final CoroutineScope owner;
    public Object input;
    public CoroutineScope2 scope;
    public Object result;
    public int label;

    public FlowContinuation(CoroutineScope emitter, SuspendableContinuation continuation) {
        super(continuation);
        this.owner = emitter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Stores the resumed value and sets the sign bit of label, then calls emit again with a
        // null value and this object.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
