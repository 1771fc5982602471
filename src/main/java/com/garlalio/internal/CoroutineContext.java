package com.garlalio.internal;

/** An indexed set of elements, one per key. */
public interface CoroutineContext {
    ContextElement2 get(TypedMarker key);

    Object fold(Object initial, BinaryInvoker operation);

    CoroutineContext minusKey(TypedMarker key);

    /** Elements of the right side replace those of the same key; the interceptor stays last. */
    default CoroutineContext plus(CoroutineContext context) {
        return context == DispatcherHolder.INSTANCE ? this : (CoroutineContext) context.fold(this, new NullableFoldFunction(1));
    }
}
