package com.garlalio.internal;

/** A dispatcher: the context's interceptor, which decides on what thread a coroutine runs. */
public abstract class DispatcherBase extends ContextElement {
    public static final ScopedDelegate KEY = new ScopedDelegate(InterceptorKey.KEY, element ->
            element instanceof DispatcherBase ? element : null);

    protected DispatcherBase() {
        super(InterceptorKey.KEY);
    }

    /** Runs block soon, on a thread of this dispatcher. */
    public abstract void dispatchTask(CoroutineContext context, Runnable block);

    @Override
    public String toString() {
        return getClass().getSimpleName() + '@' + Integer.toHexString(System.identityHashCode(this));
    }
}
