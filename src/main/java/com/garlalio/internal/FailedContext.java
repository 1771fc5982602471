/*
 * A CoroutineContext that pairs a wrapped context with a Throwable. Each of the four context
 * operations is passed straight to the wrapped context, so the failure never changes a lookup or a
 * fold. plus and minusKey return the wrapped context's result, so the failure is not carried into
 * the new context.
 */
package com.garlalio.internal;

public final class FailedContext implements CoroutineContext {
    public final CoroutineContext context;
    public final Throwable failure;

    public FailedContext(CoroutineContext context, Throwable failure) {
        this.context = context;
        this.failure = failure;
    }

    @Override
    public final ContextElement2 get(TypedMarker key) {
        return this.context.get(key);
    }

    @Override
    public final Object fold(Object initial, BinaryInvoker operation) {
        return this.context.fold(initial, operation);
    }

    @Override
    public final CoroutineContext minusKey(TypedMarker key) {
        return this.context.minusKey(key);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return this.context.plus(context);
    }
}
