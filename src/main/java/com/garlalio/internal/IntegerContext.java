package com.garlalio.internal;

/** The thread context elements installed for a context, so they can be restored in reverse order. */
public final class IntegerContext {
    public final CoroutineContext context;
    public final ContextElement[] elements;

    public IntegerContext(int count, CoroutineContext context) {
        this.context = context;
        this.elements = new ContextElement[count];
    }
}
