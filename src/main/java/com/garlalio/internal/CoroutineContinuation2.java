/*
 * Coroutine continuation that passes its final result on to a wrapped completion continuation.
 * completeWithResult resumes the completion directly, while afterCompletion resumes it through the
 * intercepted, cancellable dispatch path. Both first unwrap the stored state with
 * CompletionStates.unwrapResult.
 */
package com.garlalio.internal;

public class CoroutineContinuation2 extends CoroutineContinuation implements CallerFrameProvider {
    public final Continuation2 completion;

    public CoroutineContinuation2(Continuation2 continuation2, CoroutineContext contextMap) {
        super(contextMap, true);
        this.completion = continuation2;
    }

    @Override
    public final boolean canResume() {
        return true;
    }

    public void onStart() {
    }

    @Override
    public final CallerFrameProvider getCallerFrame() {
        Continuation2 continuation2 = this.completion;
        // The completion is exposed as the caller frame only when it supports frame lookup;
        // otherwise null ends the chain.
        if (continuation2 instanceof CallerFrameProvider) {
            return (CallerFrameProvider) continuation2;
        }
        return null;
    }

    @Override
    public void completeWithResult(Object obj) {
        this.completion.resumeWith(CompletionStates.unwrapResult(obj));
    }

    @Override
    public void afterCompletion(Object obj) {
        DispatchUtil.resumeCancellable(DispatchUtil.intercept(this.completion), CompletionStates.unwrapResult(obj));
    }
}
