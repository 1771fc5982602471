/*
 * The empty coroutine context, kept as one shared instance: get finds nothing, fold hands back the
 * initial value untouched, minusKey changes nothing, and plus returns the other context itself, so
 * adding anything to it builds no new object.
 */
package com.garlalio.internal;

import java.io.Serializable;

/** The empty context: it holds no element. */
public final class DispatcherHolder implements CoroutineContext, Serializable {
    /**
     * The constructor is private, so this is the only instance the class creates.
     */
    public static final DispatcherHolder INSTANCE = new DispatcherHolder();

    private DispatcherHolder() {
    }

    @Override
    public ContextElement2 get(TypedMarker key) {
        return null;
    }

    @Override
    public Object fold(Object initial, BinaryInvoker operation) {
        return initial;
    }

    @Override
    public CoroutineContext minusKey(TypedMarker key) {
        return this;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return context;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
