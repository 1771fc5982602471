package com.garlalio.internal;

/**
 * Singleton context element that is its own key. Lookups, removal and combining are delegated to
 * BoxModeHelper.
 */
public final class EmptyContext implements ContextElement2, ContextElement {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final Object fold(Object obj, BinaryInvoker binaryInvoker) {
        // Applies the operation exactly once, with this element as the only entry.
        return binaryInvoker.invoke(obj, this);
    }

    @Override
    public final ContextElement2 get(ContextElement contextElement) {
        return BoxModeHelper.getElement(this, contextElement);
    }

    @Override
    public final ContextElement getKey() {
        return this;
    }

    @Override
    public final CoroutineContext minusKey(ContextElement contextElement) {
        return BoxModeHelper.removeKey(this, contextElement);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        return BoxModeHelper.combine(this, coroutineContext);
    }
}
