package com.garlalio.internal;

/** Creates, intercepts and resumes continuations the way a coroutine builder does. */
public abstract class DispatchUtil {
    /** Resumes through the dispatcher, turning the result into the cancellation when the job was cancelled meanwhile. */
    public static void resumeCancellable(Continuation2 continuation, Object result) {
        if (continuation instanceof ContinuationImpl) {
            ((ContinuationImpl) continuation).resumeCancellableWith(result);
        } else {
            continuation.resumeWith(result);
        }
    }

    /** The continuation that resumes continuation through its context's dispatcher. */
    public static Continuation2 intercept(Continuation2 continuation) {
        return continuation instanceof SuspendableContinuation ? ((SuspendableContinuation) continuation).intercepted() : continuation;
    }

    /**
     * A new coroutine that runs block(receiver, itself) when first resumed and then completes
     * completion. A compiled suspend lambda makes its own.
     */
    public static Continuation2 createUnintercepted(Object receiver, Continuation2 completion, BinaryInvoker block) {
        if (block instanceof ContinuationBase) {
            return ((ContinuationBase) block).create(receiver, completion);
        }
        return new SuspendableContinuation(completion) {
            private int label;

            @Override
            public Object invokeSuspend(Object result) {
                ObjectEquality.throwOnFailure(result);
                return this.label++ == 0 ? block.invoke(receiver, this) : result;
            }
        };
    }
}
