/*
 * Minimal scope that stores one coroutine context, returns it unchanged from get, and names that
 * context in toString for debugging output.
 */
package com.garlalio.internal;

public final class CoroutineScopeImpl implements Holder {
    public final CoroutineContext coroutineContext;

    public CoroutineScopeImpl(CoroutineContext coroutineContext) {
        this.coroutineContext = coroutineContext;
    }

    @Override
    public final CoroutineContext get() {
        return this.coroutineContext;
    }

    @Override
    public final String toString() {
        return "CoroutineScope(coroutineContext=" + this.coroutineContext + ")";
    }
}
