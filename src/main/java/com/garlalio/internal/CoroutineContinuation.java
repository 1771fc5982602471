package com.garlalio.internal;

/**
 * A coroutine: the job of a block that runs as a continuation. Its context is the parent's plus
 * itself; resuming it with the block's result completes the job (after its children).
 */
public abstract class CoroutineContinuation extends AbstractFuture implements Continuation2 {
    public final CoroutineContext context;

    public CoroutineContinuation(CoroutineContext parentContext, boolean active) {
        super(active);
        initParent((CoroutineJob) parentContext.get(CoroutineKeys.JOB_KEY));
        this.context = parentContext.plus(this);
    }

    @Override
    public final CoroutineContext getContext() {
        return this.context;
    }

    /**
     * Starts block(receiver) as this coroutine's body through its dispatcher. When dispatching
     * throws, the coroutine fails with the cause (unwrapped from CoroutineDispatchException), which
     * is rethrown.
     */
    public final void start(StartMode mode, Object receiver, BinaryInvoker block) {
        Continuation2 body = DispatchUtil.createUnintercepted(receiver, this, block);
        try {
            DispatchUtil.resumeCancellable(DispatchUtil.intercept(body), UnitResult.INSTANCE);
        } catch (Throwable e) {
            Throwable cause = e instanceof CoroutineDispatchException ? ((CoroutineDispatchException) e).cause : e;
            resumeWith(ObjectEquality.createFailure(cause));
            throw CoroutineContinuation.<RuntimeException>sneakyThrow(cause);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** Called once the job failed or was cancelled; handled tells whether a parent took the failure. */
    public void onCancelled(Throwable cause, boolean handled) {
    }

    /** Called once the job completed with value. */
    public void onCompleted(Object value) {
    }

    @Override
    public final void onCompletionInternal(Object state) {
        if (state instanceof CompletedExceptionally) {
            onCancelled(((CompletedExceptionally) state).cause, ((CompletedExceptionally) state).isHandled());
        } else {
            onCompleted(state);
        }
    }

    @Override
    public final void resumeWith(Object result) {
        Object state = makeCompletingOnce(result instanceof FailureResult ? new CompletedExceptionally(((FailureResult) result).exception, false) : result);
        if (state != COMPLETING_WAITING_CHILDREN) {
            completeWithResult(state);
        }
    }

    /** Called with the final state when resumeWith completed the job. */
    public void completeWithResult(Object state) {
        afterCompletion(state);
    }
}
