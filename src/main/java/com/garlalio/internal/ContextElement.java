package com.garlalio.internal;

public abstract class ContextElement implements ContextElement2 {
    public final ContextKey key;

    public ContextElement(ContextKey key) {
        this.key = key;
    }

    @Override
    public final Object fold(Object initial, BinaryInvoker operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public ContextElement2 get(ContextKey key) {
        return ThrowableHelper.getElement(this, key);
    }

    @Override
    public final ContextKey getKey() {
        return this.key;
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        return ThrowableHelper.minusElement(this, key);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return ThrowableHelper.plusContext(this, context);
    }
}
