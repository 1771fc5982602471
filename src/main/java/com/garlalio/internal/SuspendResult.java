/*
 * Continuation frame that stores the value it is resumed with and calls CarViewPrefs.resume again
 * with itself.
 */
package com.garlalio.internal;

public final class SuspendResult extends SuspendableContinuation {
    public Throwable exception;
    public Object result;
    public int label;

    public SuspendResult(Continuation2 continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label and keeps its lower bits.
        this.label |= Integer.MIN_VALUE;
        return CarViewPrefs.resume(null, null, null, this);
    }
}
