/*
 * Base for suspendable continuation frames that keep a run context and lazily wrap themselves with
 * that context's interceptor. intercepted() builds the wrapper once and caches it.
 * releaseIntercepted() frees any ResumeToken held in that wrapper's state slot and then caches a
 * completed marker, so later intercepted() calls return the marker instead of building a new
 * wrapper.
 */
package com.garlalio.internal;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class SuspendableContinuation extends ContinuationBase {
    private transient Continuation2 intercepted;
    private final CoroutineContext _context;

    public SuspendableContinuation(Continuation2 completion, CoroutineContext runContext) {
        super(completion);
        this._context = runContext;
    }

    public SuspendableContinuation(Continuation2 completion) {
        // This form takes the completion's context; a null completion leaves the context null, and
        // getContext then throws.
        this(completion, completion != null ? completion.getContext() : null);
    }

    @Override
    public CoroutineContext getContext() {
        CoroutineContext runContext = this._context;
        // getClass serves as a null check, throwing NullPointerException when no context was
        // given.
        runContext.getClass();
        return runContext;
    }

    public final Continuation2 intercepted() {
        Continuation2 next;
        Continuation2 current = this.intercepted;
        // On first use the interceptor is looked up; without one the frame acts as its own
        // intercepted continuation.
        if (current == null) {
            ContextElement2 context = getContext().get(InterceptorKey.KEY);
            if (context != null) {
                DispatcherBase interceptor = (DispatcherBase) context;
                next = new ContinuationImpl(interceptor, this);
            } else {
                next = this;
            }
            this.intercepted = next;
            return next;
        }
        return current;
    }

    @Override
    public void releaseIntercepted() {
        Continuation2 current = this.intercepted;
        // Nothing to release when never intercepted or when the frame was its own wrapper.
        if (current != null && current != this) {
            ContextElement2 element = getContext().get(InterceptorKey.KEY);
            // The wrapper was built from an interceptor, so one is expected here; getClass throws
            // if it is absent.
            element.getClass();
            DispatcherBase abstractValue = (DispatcherBase) element;
            ContinuationImpl interceptedContinuation = (ContinuationImpl) current;
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = ContinuationImpl.reusableUpdater;
            // Spin until the state has left the closed marker.
            while (atomicReferenceFieldUpdater.get(interceptedContinuation) == ClosedStates.CLAIMED) {
            }
            Object obj = atomicReferenceFieldUpdater.get(interceptedContinuation);
            ResumeToken resumeToken;
            // Only a ResumeToken found in the slot is released; any other state is left alone.
            if (obj instanceof ResumeToken) {
                resumeToken = (ResumeToken) obj;
            } else {
                resumeToken = null;
            }
            if (resumeToken != null) {
                resumeToken.release();
            }
        }
        // Set even when nothing was released, so a later intercepted() returns this marker.
        this.intercepted = EmptyContinuation.COMPLETED;
    }
}
