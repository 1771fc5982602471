/*
 * Base for a coroutine context element stored under a fixed key. Folding applies the operation
 * once with this element, while get, minusKey and plus defer to the ContextElement2 defaults.
 */
package com.garlalio.internal;

public abstract class ContextElement implements ContextElement2 {
    public final TypedMarker key;

    public ContextElement(TypedMarker key) {
        this.key = key;
    }

    @Override
    public final Object fold(Object initial, BinaryInvoker operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public ContextElement2 get(TypedMarker key) {
        return ContextElement2.super.get(key);
    }

    @Override
    public final TypedMarker getKey() {
        return this.key;
    }

    @Override
    public CoroutineContext minusKey(TypedMarker key) {
        return ContextElement2.super.minusKey(key);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return ContextElement2.super.plus(context);
    }
}
