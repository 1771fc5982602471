/*
 * Wraps a continuation with a replacement coroutine context: resumption goes straight to the
 * wrapped continuation, while getContext returns the context supplied here.
 */
package com.garlalio.internal;

public final class ContinuationDelegate implements Continuation2, CallerFrameProvider {
    public final CoroutineContext context;
    public final Continuation2 delegate;

    public ContinuationDelegate(Continuation2 cancellable, CoroutineContext coroutineContext) {
        this.delegate = cancellable;
        this.context = coroutineContext;
    }

    @Override
    public final CallerFrameProvider getCallerFrame() {
        Continuation2 cancellable = this.delegate;
        // Caller frames come from the delegate only when it also implements CallerFrameProvider;
        // otherwise the chain ends with null.
        if (cancellable instanceof CallerFrameProvider) {
            return (CallerFrameProvider) cancellable;
        }
        return null;
    }

    @Override
    public final CoroutineContext getContext() {
        return this.context;
    }

    @Override
    public final void resumeWith(Object obj) {
        this.delegate.resumeWith(obj);
    }
}
