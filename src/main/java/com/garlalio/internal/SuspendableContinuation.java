package com.garlalio.internal;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class SuspendableContinuation extends ContinuationBase {
    private transient Continuation2 intercepted;
    private final RunContext _context;

    public SuspendableContinuation(Continuation2 completion, RunContext runContext) {
        super(completion);
        this._context = runContext;
    }

    public SuspendableContinuation(Continuation2 completion) {
        this(completion, completion != null ? completion.getContext() : null);
    }

    @Override
    public RunContext getContext() {
        RunContext runContext = this._context;
        runContext.getClass();
        return runContext;
    }

    public final Continuation2 intercepted() {
        Continuation2 next;
        Continuation2 current = this.intercepted;
        if (current == null) {
            ContextElement2 context = getContext().get(ObjectChecks.KEY);
            if (context != null) {
                AbstractValue interceptor = (AbstractValue) context;
                next = new InterceptedContinuation(interceptor, this);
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
        if (current != null && current != this) {
            ContextElement2 element = getContext().get(ObjectChecks.KEY);
            element.getClass();
            AbstractValue abstractValue = (AbstractValue) element;
            InterceptedContinuation interceptedContinuation = (InterceptedContinuation) current;
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = InterceptedContinuation.stateUpdater;
            // Spin until the state has left the closed marker.
            while (atomicReferenceFieldUpdater.get(interceptedContinuation) == ClosedStates.CLOSED) {
            }
            Object obj = atomicReferenceFieldUpdater.get(interceptedContinuation);
            ResumeToken resumeToken;
            if (obj instanceof ResumeToken) {
                resumeToken = (ResumeToken) obj;
            } else {
                resumeToken = null;
            }
            if (resumeToken != null) {
                resumeToken.dispatchResume();
            }
        }
        this.intercepted = EmptyContinuation.COMPLETED;
    }
}
