package com.garlalio.internal;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A continuation that can be cancelled while it waits: its job's cancellation resumes it with the
 * cancellation, and a resume that comes after that is dropped. Its state is ActiveState, then a
 * cancel handler (ErrorListener), then the result: a value, a CompletionState, a
 * CompletedExceptionally or a ResumeFailure (cancelled). The top three bits of the decision word
 * say whether getResult or a resume came first (0 undecided, 1 suspended, 2 resumed).
 */
public class ResumeToken extends DispatchedTask implements Continuation2, CallerFrameProvider {
    public static final AtomicIntegerFieldUpdater counterUpdater =
            AtomicIntegerFieldUpdater.newUpdater(ResumeToken.class, "_decisionAndIndex");
    public static final AtomicReferenceFieldUpdater stateUpdater =
            AtomicReferenceFieldUpdater.newUpdater(ResumeToken.class, Object.class, "_state");
    private static final DisposableHandle DETACHED = () -> {
    };
    public final Continuation2 delegate;
    public final CoroutineContext context;
    private volatile int _decisionAndIndex = 536870911;
    private volatile Object _state = ActiveState.INSTANCE;
    private volatile DisposableHandle parentHandle;

    public ResumeToken(int resumeMode, Continuation2 delegate) {
        super(resumeMode);
        this.delegate = delegate;
        this.context = delegate.getContext();
    }

    @Override
    public CoroutineContext getContext() {
        return this.context;
    }

    @Override
    public Continuation2 getDelegate() {
        return this.delegate;
    }

    @Override
    public CallerFrameProvider getCallerFrame() {
        return this.delegate instanceof CallerFrameProvider ? (CallerFrameProvider) this.delegate : null;
    }

    @Override
    public Object proceedValue() {
        return this._state;
    }

    @Override
    public Object getSuccessfulValue(Object takenState) {
        return takenState instanceof CompletionState ? ((CompletionState) takenState).result : takenState;
    }

    /** True for a continuation that its ContinuationImpl reuses (mode 2): a cancellation waits for the next claim. */
    public boolean isPending() {
        return this.resumeMode == 2 && ((ContinuationImpl) this.delegate).isReusable();
    }

    /** The cause that a cancelled parent job gives this continuation. */
    public Throwable resolveFailure(ParentJob parent) {
        return ((CoroutineJob) parent).getCancellationException();
    }

    /**
     * Returns the result when it is already there, else installs the job's cancellation and
     * returns COROUTINE_SUSPENDED; the continuation is then resumed through the delegate.
     */
    public Object getResult() {
        boolean reusable = isPending();
        while (true) {
            int decision = this._decisionAndIndex;
            if (decision >>> 29 != 0) {
                break;
            }
            if (counterUpdater.compareAndSet(this, decision, (1 << 29) | (decision & 536870911))) {
                if (this.parentHandle == null) {
                    installParentHandle();
                }
                if (reusable) {
                    releaseClaim();
                }
                return CoroutineSuspendMarker.COROUTINE_SUSPENDED;
            }
        }
        if (reusable) {
            releaseClaim();
        }
        Object state = this._state;
        if (state instanceof CompletedExceptionally) {
            throw sneakyThrow(((CompletedExceptionally) state).cause);
        }
        if (this.resumeMode == 1 || this.resumeMode == 2) {
            CoroutineJob job = (CoroutineJob) this.context.get(CoroutineKeys.JOB_KEY);
            if (job != null && !job.isActive()) {
                CancellationException cause = job.getCancellationException();
                onCancellation(cause);
                throw cause;
            }
        }
        return getSuccessfulValue(state);
    }

    /** Registers handler to run with the cause if this continuation is cancelled; at most one per continuation. */
    public void onCancel(ErrorListener handler) {
        while (true) {
            Object state = this._state;
            if (state == ActiveState.INSTANCE) {
                if (stateUpdater.compareAndSet(this, state, handler)) {
                    return;
                }
            } else if (state instanceof ErrorListener) {
                throw multipleHandlers(handler, state);
            } else if (state instanceof CompletedExceptionally) {
                if (!((CompletedExceptionally) state).makeHandled()) {
                    throw multipleHandlers(handler, state);
                }
                if (state instanceof ResumeFailure) {
                    callCancelHandler(handler, ((CompletedExceptionally) state).cause);
                }
                return;
            } else if (state instanceof CompletionState) {
                CompletionState completed = (CompletionState) state;
                if (completed.cancelHandler != null) {
                    throw multipleHandlers(handler, state);
                }
                if (completed.cancelCause != null) {
                    callCancelHandler(handler, completed.cancelCause);
                    return;
                }
                if (stateUpdater.compareAndSet(this, state, CompletionState.copy(completed, handler, null, 16))) {
                    return;
                }
            } else if (stateUpdater.compareAndSet(this, state, new CompletionState(state, handler, null, null, null))) {
                return;
            }
        }
    }

    /** Cancels this continuation with cause; false when it already has its result. */
    public boolean completeExceptionally(Throwable cause) {
        while (true) {
            Object state = this._state;
            if (!(state instanceof MarkerType)) {
                return false;
            }
            if (stateUpdater.compareAndSet(this, state, new ResumeFailure(cause, state instanceof ErrorListener))) {
                if (state instanceof ErrorListener) {
                    callCancelHandler((ErrorListener) state, cause);
                }
                if (!isPending()) {
                    release();
                }
                dispatchResume(this.resumeMode);
                return true;
            }
        }
    }

    @Override
    public void resumeWith(Object result) {
        tryResumeWith(result);
    }

    /** Resumes with result; false when this continuation was cancelled first and drops it. */
    public boolean tryResumeWith(Object result) {
        return resumeImpl(result instanceof FailureResult ? new CompletedExceptionally(((FailureResult) result).exception, false) : result, this.resumeMode, null);
    }

    /** Resumes with value; onCancellation(cause, value, context) runs if the job is cancelled before the value is delivered. */
    public boolean tryResumeWith(Object value, FunctionThree onCancellation) {
        return resumeImpl(value, this.resumeMode, onCancellation);
    }

    @Override
    public void onCancellation(CancellationException cause) {
        Object state = this._state;
        if (state instanceof CompletionState && ((CompletionState) state).onCancellation != null) {
            CompletionState completed = (CompletionState) state;
            try {
                completed.onCancellation.invoke(cause, completed.result, this.context);
            } catch (Throwable e) {
                CarViewPrefs.handleCoroutineException(this.context, new IllegalStateException("Exception in resume onCancellation handler for " + this, e));
            }
        }
    }

    /** Resumes with Unit, in place when dispatcher is the one this continuation would be dispatched to. */
    public void attach(DispatcherBase dispatcher) {
        ContinuationImpl intercepted = this.delegate instanceof ContinuationImpl ? (ContinuationImpl) this.delegate : null;
        resumeImpl(UnitResult.INSTANCE, intercepted != null && intercepted.dispatcher == dispatcher ? 4 : this.resumeMode, null);
    }

    /** Detaches this continuation from its job's handlers. */
    public void release() {
        DisposableHandle handle = this.parentHandle;
        if (handle != null) {
            handle.dispose();
        }
        this.parentHandle = DETACHED;
    }

    private boolean resumeImpl(Object proposed, int mode, FunctionThree onCancellation) {
        while (true) {
            Object state = this._state;
            if (state instanceof MarkerType) {
                Object update = (state instanceof ErrorListener || onCancellation != null) && !(proposed instanceof CompletedExceptionally) && (mode == 1 || mode == 2)
                        ? new CompletionState(proposed, state instanceof ErrorListener ? (ErrorListener) state : null, onCancellation, null, null) : proposed;
                if (!stateUpdater.compareAndSet(this, state, update)) {
                    continue;
                }
                if (!isPending()) {
                    release();
                }
                dispatchResume(mode);
                return true;
            }
            // A cancelled continuation takes one late resume without complaint.
            if (state instanceof ResumeFailure && ResumeFailure.RESUMED_UPDATER.compareAndSet(state, 0, 1)) {
                if (onCancellation != null) {
                    try {
                        onCancellation.invoke(((CompletedExceptionally) state).cause, proposed, this.context);
                    } catch (Throwable e) {
                        CarViewPrefs.handleCoroutineException(this.context, new IllegalStateException("Exception in resume onCancellation handler for " + this, e));
                    }
                }
                return false;
            }
            throw new IllegalStateException("Already resumed, but proposed with update " + proposed);
        }
    }

    private void dispatchResume(int mode) {
        while (true) {
            int decision = this._decisionAndIndex;
            if (decision >>> 29 != 0) {
                break;
            }
            // Resumed before getResult: getResult returns the result in place.
            if (counterUpdater.compareAndSet(this, decision, (2 << 29) | (decision & 536870911))) {
                return;
            }
        }
        ContinuationImpl intercepted = this.delegate instanceof ContinuationImpl ? (ContinuationImpl) this.delegate : null;
        if (mode != 4 && intercepted != null) {
            intercepted.dispatcher.dispatchTask(this.context, this);
            return;
        }
        Object state = this._state;
        Throwable failure = getFailure(state);
        Object result = failure != null ? new FailureResult(failure) : getSuccessfulValue(state);
        (intercepted != null ? intercepted.continuation : this.delegate).resumeWith(result);
    }

    private void installParentHandle() {
        CoroutineJob job = (CoroutineJob) this.context.get(CoroutineKeys.JOB_KEY);
        if (job == null) {
            return;
        }
        DisposableHandle handle = ((AbstractFuture) job).invokeOnCompletion(true, new ContinuationHandler(this, 0));
        this.parentHandle = handle;
        if (!(this._state instanceof MarkerType) && !isPending()) {
            handle.dispose();
            this.parentHandle = DETACHED;
        }
    }

    private void releaseClaim() {
        ContinuationImpl intercepted = (ContinuationImpl) this.delegate;
        while (true) {
            Object state = ContinuationImpl.reusableUpdater.get(intercepted);
            if (state == ClosedStates.CLAIMED) {
                if (ContinuationImpl.reusableUpdater.compareAndSet(intercepted, state, this)) {
                    return;
                }
            } else if (state instanceof Throwable) {
                // A cancellation came while the continuation was claimed: apply it now.
                if (ContinuationImpl.reusableUpdater.compareAndSet(intercepted, state, null)) {
                    release();
                    completeExceptionally((Throwable) state);
                    return;
                }
            } else {
                throw new IllegalStateException("Inconsistent state " + state);
            }
        }
    }

    private void callCancelHandler(ErrorListener handler, Throwable cause) {
        try {
            handler.onError(cause);
        } catch (Throwable e) {
            CarViewPrefs.handleCoroutineException(this.context, new IllegalStateException("Exception in invokeOnCancellation handler for " + this, e));
        }
    }

    private IllegalStateException multipleHandlers(ErrorListener handler, Object state) {
        return new IllegalStateException("It's prohibited to register multiple handlers, tried to register " + handler + ", already has " + state);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public String toString() {
        Object state = this._state;
        String shown = state instanceof MarkerType ? "Active" : state instanceof ResumeFailure ? "Cancelled" : "Completed";
        return "CancellableContinuation(" + KeyUtils.toSafeString(this.delegate) + "){" + shown + "}@" + KeyUtils.identityHashHex(this);
    }
}
