/*
 * Adapts a SuspendHandler to CoroutineScope, handing each emitted value to the handler.
 */
package com.garlalio.internal;

public final class CoroutineCallback implements CoroutineScope {
    public final SuspendHandler delegate;

    public CoroutineCallback(SuspendHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object emit(Object value, Continuation2 continuation) {
        Object result = this.delegate.handle(continuation, value);
        // The suspend marker passes through so the caller suspends; any other handler result
        // becomes the unit result.
        return result == CoroutineSuspendMarker.COROUTINE_SUSPENDED ? result : UnitResult.INSTANCE;
    }
}
