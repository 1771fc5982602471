/*
 * Continuation for a suspend call on Closeable2. When resumed, it stores the incoming result, sets
 * the resumed flag and calls suspendFunction again with itself as the continuation.
 */
package com.garlalio.internal;

public final class DelegatingContinuation extends SuspendableContinuation {
    public Closeable2 delegate;
    public ValueSink savedSink;
    public boolean savedFlag;
    public Object result;
    /**
     * Label bits; setting the sign bit on resume is the only write made here.
     */
    public int suspendFlags;
    public final Closeable2 suspendFunction;

    public DelegatingContinuation(Closeable2 closeable2, SuspendableContinuation suspendableContinuation) {
        super(suspendableContinuation);
        this.suspendFunction = closeable2;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumed call
        this.suspendFlags |= Integer.MIN_VALUE;
        return this.suspendFunction.invoke(null, this);
    }
}
