package com.garlalio.internal;

/**
 * Coroutine that resumes its delegate on the current thread and restores the thread context
 * values it captured on that thread once it is done.
 */
public final class ContextPreservingContinuation extends CoroutineContinuation2 {

    private volatile boolean threadLocalIsSet;

    // the captured (context, previous thread-context value) pair
    public final ThreadLocal contextHolder = new ThreadLocal<>();

    public ContextPreservingContinuation(Continuation2 delegate, CoroutineContext originalContext) {
        // Ensures the context always contains the EmptyContext marker, adding it only when absent.
        super(delegate, originalContext.get(EmptyContext.INSTANCE) == null
                ? originalContext.plus(EmptyContext.INSTANCE)
                : originalContext);
        // Capture happens only when the interceptor is not a DispatcherBase. Updating and then
        // restoring leaves the thread unchanged but yields the old value to save.
        if (!(delegate.getContext().get(InterceptorKey.KEY) instanceof DispatcherBase)) {
            Object oldValue = KeyUtils.normalizeResult(originalContext, null);
            KeyUtils.handleElementContext(originalContext, oldValue);
            saveThreadContext(originalContext, oldValue);
        }
    }

    @Override
    public final void onStart() {
        // restore the captured context on the same thread as before
        restoreCapturedContext();
    }

    /**
     * Returns false only when a value was saved but this thread no longer holds it. The slot is
     * cleared either way.
     */
    public final boolean clearAndCheckStale() {
        boolean isStale = threadLocalIsSet && contextHolder.get() == null;
        contextHolder.remove();
        return !isStale;
    }

    /**
     * After the first save the flag stays true, so each thread checks its own slot. The slot is
     * emptied after restoring.
     */
    public final void restoreCapturedContext() {
        if (threadLocalIsSet) {
            ObjectPair captured = (ObjectPair) contextHolder.get();
            if (captured != null) {
                KeyUtils.handleElementContext((CoroutineContext) captured.first, captured.second);
            }
            contextHolder.remove();
        }
    }

    public final void saveThreadContext(CoroutineContext context, Object threadLocalValue) {
        // Set the flag before the slot, so readers seeing the flag look at the slot.
        threadLocalIsSet = true;
        contextHolder.set(new ObjectPair(context, threadLocalValue));
    }

    /**
     * Order matters: put the captured context back, install the delegate's context, resume, then
     * undo.
     */
    @Override
    public final void completeWithResult(Object result) {
        // restore the original context
        restoreCapturedContext();
        // call the delegate with the original context
        Object processedResult = CompletionStates.unwrapResult(result);
        Continuation2 delegate = this.completion;
        CoroutineContext delegateContext = delegate.getContext();
        ContextPreservingContinuation lc = null;
        Object contextState = KeyUtils.normalizeResult(delegateContext, null);
        // set the captured values from the original context
        if (contextState != KeyUtils.NO_THREAD_ELEMENTS) {
            lc = AndroidUtil.findDebugCoroutineFrame(delegate, delegateContext, contextState);
        }
        try {
            delegate.resumeWith(processedResult);
        } finally {
            // stop restoring if delegate changed value on this thread
            if (lc == null || lc.clearAndCheckStale()) {
                KeyUtils.handleElementContext(delegateContext, contextState);
            }
        }
    }
}
