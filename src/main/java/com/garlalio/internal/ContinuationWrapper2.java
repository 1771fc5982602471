/*
 * Continuation for a suspend call on SuspendFunctionWrapper. When resumed, it stores the incoming
 * result, sets the resumed flag and calls suspendFunction again with itself as the continuation.
 */
package com.garlalio.internal;

public final class ContinuationWrapper2 extends SuspendableContinuation {
    public SuspendFunctionWrapper delegateFunction;
    public Object firstArg;
    public Object result;
    /**
     * Label bits; setting the sign bit on resume is the only write made here.
     */
    public int suspendFlags;
    public final SuspendFunctionWrapper suspendFunction;

    public ContinuationWrapper2(SuspendFunctionWrapper suspendFunctionWrapper, Continuation2 continuation2) {
        super(continuation2);
        this.suspendFunction = suspendFunctionWrapper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumed call
        this.suspendFlags |= Integer.MIN_VALUE;
        return this.suspendFunction.invoke(null, this);
    }
}
