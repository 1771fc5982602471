package com.garlalio.internal;

/**
 * Singleton context element that is its own key. Lookups, removal and combining are the element
 * defaults of ContextElement2.
 */
public final class EmptyContext implements ContextElement2, TypedMarker {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final Object fold(Object obj, BinaryInvoker binaryInvoker) {
        // Applies the operation exactly once, with this element as the only entry.
        return binaryInvoker.invoke(obj, this);
    }

    @Override
    public final ContextElement2 get(TypedMarker contextElement) {
        return ContextElement2.super.get(contextElement);
    }

    @Override
    public final TypedMarker getKey() {
        return this;
    }

    @Override
    public final CoroutineContext minusKey(TypedMarker contextElement) {
        return ContextElement2.super.minusKey(contextElement);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        return ContextElement2.super.plus(coroutineContext);
    }
}
