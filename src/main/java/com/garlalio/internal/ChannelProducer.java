/*
 * Runs a coroutine whose job state drives the channel in delegate. Sends go straight to the
 * channel, and normal completion closes it. Cancellation or failure closes or cancels the channel
 * with the cause, and the coroutine is cancelled only after the channel.
 */
package com.garlalio.internal;

import java.util.concurrent.CancellationException;

public final class ChannelProducer extends CoroutineContinuation implements SendScope, ChannelScope {
    public final ChannelImpl delegate;

    public ChannelProducer(CoroutineContext ctx, ChannelImpl delegate) {
        super(ctx, true);
        this.delegate = delegate;
    }


    @Override
    public final void onCancelled(Throwable cause, boolean handled) {
        // If closeOrCancel returns false and no one has handled the exception, the cause goes to
        // the context's coroutine exception handler.
        if (!delegate.closeOrCancel(cause, false)) {
            if (!handled) CarViewPrefs.handleCoroutineException(context, cause);
        }
    }

    @Override
    public final void onCompleted(Object value) {
        UnitResult value2 = (UnitResult) value;
        // A null cause closes the channel normally.
        delegate.closeOrCancel(null, false);
    }

    @Override
    public final Object trySend(Object state) { throw null; }

    @Override
    public final void cancel(CancellationException cause) {
        Object state = AbstractFuture.stateUpdater.get(this);
        // A job that has already failed or is already cancelling is left alone, so a repeated
        // cancel does nothing.
        if (state instanceof CompletedExceptionally) return;
        if (state instanceof FinishingState && ((FinishingState) state).isCancelling()) return;
        // A null cause is replaced by a default JobCancelledException that refers to this job.
        if (cause == null) cause = new JobCancelledException(cancellationMessage(), null, this);
        cancelInternal(cause);
    }

    @Override
    public final Object send(Object element, Continuation2 continuation) {
        return delegate.send(element, continuation);
    }

    @Override
    public final void cancelInternal(CancellationException cause) {
        CancellationException cause2 = AbstractFuture.toCancellationException(this, cause);
        // The channel is cancelled (true) with the converted cause before the coroutine is.
        delegate.closeOrCancel(cause2, true);
        cancelCoroutine(cause2);
    }
}
