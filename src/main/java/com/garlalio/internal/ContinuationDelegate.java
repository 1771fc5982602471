package com.garlalio.internal;

/**
 * Wraps a Cancellable under a different context; resumption goes straight to the wrapped one.
 */
public final class ContinuationDelegate implements Cancellable, CoroutineStackFrame {
    public final CoroutineContext context;
    public final Cancellable delegate;

    public ContinuationDelegate(Cancellable cancellable, CoroutineContext coroutineContext) {
        this.delegate = cancellable;
        this.context = coroutineContext;
    }

    @Override
    public final CoroutineStackFrame getCallerFrame() {
        Cancellable cancellable = this.delegate;
        // Only a delegate that is itself a stack frame continues the chain. Otherwise null ends
        // it.
        if (cancellable instanceof CoroutineStackFrame) {
            return (CoroutineStackFrame) cancellable;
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
