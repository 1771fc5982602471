/*
 * Keeps the state of a suspended CatalogLoader.load call. invokeSuspend stores the resumed value,
 * sets the top bit of label and calls load again with this object.
 */
package com.garlalio.internal;

public final class SuspendContinuation7 extends SuspendableContinuation {
    public CatalogLoader target;
    public Object result;
    public int label;
    public Object extra;
    public final CatalogLoader owner;

    public SuspendContinuation7(CatalogLoader owner, Continuation2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.load(null, this);
    }
}
