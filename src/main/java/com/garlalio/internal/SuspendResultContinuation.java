/*
 * A coroutine step that rethrows a failed incoming result and otherwise returns the result
 * unchanged.
 */
package com.garlalio.internal;

public final class SuspendResultContinuation extends RestrictedCoroutine {
    @Override
    public final Object invokeSuspend(Object obj) {
        ObjectEquality.throwOnFailure(obj);
        return obj;
    }

    public SuspendResultContinuation(Continuation2 continuation) {
        super(continuation);
    }
}
