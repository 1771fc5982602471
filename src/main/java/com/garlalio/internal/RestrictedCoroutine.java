/*
 * Continuation base that accepts only a null parent continuation or one whose context is
 * DispatcherHolder.INSTANCE. It always reports that same context itself.
 */
package com.garlalio.internal;

public abstract class RestrictedCoroutine extends ContinuationBase {
    public RestrictedCoroutine(Continuation2 continuation2) {
        super(continuation2);
        if (continuation2 != null && continuation2.getContext() != DispatcherHolder.INSTANCE) {
            ThrowingDispatcher.throwIllegalArgument("Coroutines with restricted suspension must have EmptyCoroutineContext");
            throw null;
        }
    }

    @Override
    public final CoroutineContext getContext() {
        return DispatcherHolder.INSTANCE;
    }
}
