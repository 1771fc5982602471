/*
 * Performs the resume step of a suspended computation. run() takes the result from proceedValue(),
 * decides between cancellation, failure and success, and resumes the delegate's wrapped
 * continuation with that outcome. Thread context handling surrounds the resume and is undone in a
 * finally block. Subclasses supply getDelegate() and proceedValue() and may override
 * getSuccessfulValue() and onCancellation().
 */
package com.garlalio.internal;

import java.util.concurrent.CancellationException;

public abstract class DispatchedTask extends BaseTask {
    /**
     * Only modes 1 and 2 make run() check the job for cancellation before resuming with a
     * successful value.
     */
    public int resumeMode;

    public DispatchedTask(int i) { super(0L, false); this.resumeMode = i; }

    /**
     * Called when this task was cancelled while it was being dispatched.
     */
    public void onCancellation(CancellationException cause) {
    }

    public abstract Continuation2 getDelegate();

    /**
     * Returns the exception held by a failed result, or null.
     */
    public Throwable getFailure(Object takenState) {
        CompletedExceptionally r = takenState instanceof CompletedExceptionally ? (CompletedExceptionally) takenState : null;
        return r != null ? r.cause : null;
    }

    /**
     * Returns the state unchanged by default. Subclasses can override it to unwrap a stored value.
     */
    public Object getSuccessfulValue(Object takenState) {
        return takenState;
    }

    /**
     * Called when there is an internal error in the coroutines framework.
     */
    public final void handleFatalError(Throwable exception) {
        // Wraps the throwable in a FatalException that names this task. It then passes the
        // exception, with the delegate's context, to the coroutine exception handler instead of
        // rethrowing it.
        CarViewPrefs.handleCoroutineException(getDelegate().getContext(), new FatalException("Fatal exception in coroutines machinery for " + this + ". " + "Please read KDoc to 'handleFatalException' method and report this incident to maintainers", exception));
    }

    public abstract Object proceedValue();

    @Override
    public final void run() {
        try {
            // Never taken; lets the checked dispatch exception be caught below.
            if (false) {
                throw (CoroutineDispatchException) null;
            }
            ContinuationImpl delegate = (ContinuationImpl) getDelegate();
            Continuation2 continuation = delegate.continuation;
            Object obj = delegate.contextState;
            CoroutineContext context = continuation.getContext();
            // newValue is kept for the finally block. When it equals the NO_THREAD_ELEMENTS
            // marker, no ContextPreservingContinuation is looked up.
            Object newValue = KeyUtils.normalizeResult(context, obj);
            ContextPreservingContinuation contextPreservingContinuation = newValue != KeyUtils.NO_THREAD_ELEMENTS ? AndroidUtil.findDebugCoroutineFrame(continuation, context, newValue) : null;
            try {
                CoroutineContext context2 = continuation.getContext();
                Object proceedValue = proceedValue();
                Throwable failure = getFailure(proceedValue);
                CoroutineJob job = null;
                if (failure == null) {
                    int i = resumeMode;
                    // Cancellation is checked only for a successful result in modes 1 or 2. A
                    // failure is passed on as it is, even if the job was cancelled.
                    if (i == 1 || i == 2) {
                        job = (CoroutineJob) context2.get(CoroutineKeys.JOB_KEY);
                    }
                }
                // An inactive job takes precedence: onCancellation runs first, then the
                // continuation is resumed with the job's cancellation exception instead of the
                // computed value.
                if (job != null && !job.isActive()) {
                    CancellationException cancellationException = job.getCancellationException();
                    onCancellation(cancellationException);
                    continuation.resumeWith(ObjectEquality.createFailure(cancellationException));
                } else if (failure != null) {
                    continuation.resumeWith(new FailureResult(failure));
                } else {
                    continuation.resumeWith(getSuccessfulValue(proceedValue));
                }
            } finally {
                // Undoing is skipped only when a preserving frame exists and its
                // clearAndCheckStale returns false.
                if (contextPreservingContinuation == null || contextPreservingContinuation.clearAndCheckStale()) {
                    KeyUtils.handleElementContext(context, newValue);
                }
            }
        } catch (CoroutineDispatchException e) {
            CarViewPrefs.handleCoroutineException(getDelegate().getContext(), e.cause);
        } catch (Throwable e2) {
            handleFatalError(e2);
        }
    }
}
