package com.garlalio.internal;

/** A context that holds a single element under its own key. */
public interface ContextElement2 extends CoroutineContext {
    TypedMarker getKey();

    @Override
    default ContextElement2 get(TypedMarker key) {
        return getKey() == key ? this : null;
    }

    @Override
    default Object fold(Object initial, BinaryInvoker operation) {
        return operation.invoke(initial, this);
    }

    @Override
    default CoroutineContext minusKey(TypedMarker key) {
        return getKey() == key ? DispatcherHolder.INSTANCE : this;
    }
}
