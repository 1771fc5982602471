package com.garlalio.internal;

import java.util.concurrent.CountDownLatch;

/**
 * Iterates a channel's items for a caller that does not suspend: hasNext() waits on the calling
 * thread for the next item and leaves it in pendingResult, or CLOSED when the channel was closed
 * with a cause. A channel closed without a cause simply ends.
 */
public final class BufferIterator implements Continuation2 {
    public final ChannelImpl owner;
    public Object pendingResult = ChannelImpl.EMPTY_VALUE;
    private CountDownLatch latch;
    private Object received;

    public BufferIterator(ChannelImpl owner) {
        this.owner = owner;
    }

    public boolean hasNext() throws InterruptedException {
        Object result;
        try {
            latch = new CountDownLatch(1);
            result = owner.receive(this);
            if (result == CoroutineSuspendMarker.COROUTINE_SUSPENDED) {
                latch.await();
                result = received;
            }
            if (result instanceof FailureResult) {
                throw ((FailureResult) result).exception;
            }
        } catch (InterruptedException e) {
            throw e;
        } catch (Throwable closed) {
            if (owner.closeCause() == null) {
                return false;
            }
            pendingResult = ChannelConstants.CLOSED;
            return true;
        }
        pendingResult = result;
        return true;
    }

    @Override
    public CoroutineContext getContext() {
        return DispatcherHolder.INSTANCE;
    }

    @Override
    public void resumeWith(Object result) {
        received = result;
        latch.countDown();
    }
}
