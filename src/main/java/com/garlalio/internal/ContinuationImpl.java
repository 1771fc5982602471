package com.garlalio.internal;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A continuation intercepted by a dispatcher: each resume hands the result to the dispatcher, which
 * runs this task (and so the continuation) on its own thread.
 */
public final class ContinuationImpl extends DispatchedTask implements Continuation2, CallerFrameProvider {
    /** The cancellable continuation reused by this one, ClosedStates.CLAIMED while claimed, or a postponed cancellation. */
    public static final AtomicReferenceFieldUpdater reusableUpdater =
            AtomicReferenceFieldUpdater.newUpdater(ContinuationImpl.class, Object.class, "_reusableCancellableContinuation");
    private static final Object UNDEFINED = new NamedVariant("UNDEFINED", 5);
    public final DispatcherBase dispatcher;
    public final Continuation2 continuation;
    /** The thread context elements of the continuation's context, counted once. */
    public final Object contextState;
    private Object state = UNDEFINED;
    private volatile Object _reusableCancellableContinuation;

    public ContinuationImpl(DispatcherBase dispatcher, Continuation2 continuation) {
        super(-1);
        this.dispatcher = dispatcher;
        this.continuation = continuation;
        this.contextState = KeyUtils.foldLastValue(continuation.getContext());
    }

    @Override
    public CoroutineContext getContext() {
        return this.continuation.getContext();
    }

    @Override
    public CallerFrameProvider getCallerFrame() {
        return this.continuation instanceof CallerFrameProvider ? (CallerFrameProvider) this.continuation : null;
    }

    @Override
    public Continuation2 getDelegate() {
        return this;
    }

    /** Takes the result left by the last resume. */
    @Override
    public Object proceedValue() {
        Object taken = this.state;
        this.state = UNDEFINED;
        return taken;
    }

    /** True while a cancellable continuation is bound to this one for reuse. */
    public boolean isReusable() {
        return reusableUpdater.get(this) != null;
    }

    @Override
    public void resumeWith(Object result) {
        dispatch(result, 0);
    }

    /** Resumes so that a cancelled job turns the result into its cancellation on the way. */
    public void resumeCancellableWith(Object result) {
        dispatch(result, 1);
    }

    private void dispatch(Object result, int mode) {
        this.state = result instanceof FailureResult ? new CompletedExceptionally(((FailureResult) result).exception, false) : result;
        this.resumeMode = mode;
        this.dispatcher.dispatchTask(getContext(), this);
    }

    @Override
    public String toString() {
        return "DispatchedContinuation[" + this.dispatcher + ", " + KeyUtils.toSafeString(this.continuation) + ']';
    }
}
