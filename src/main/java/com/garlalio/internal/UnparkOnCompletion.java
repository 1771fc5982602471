/*
 * A coroutine continuation bound to a thread that waits for it to finish. After completion it
 * calls LockSupport.unpark on waitingThread so that thread can continue. It skips the call when
 * completion already runs on the waiting thread itself.
 */
package com.garlalio.internal;

import java.util.concurrent.locks.LockSupport;

public final class UnparkOnCompletion extends CoroutineContinuation {
    public final Thread waitingThread;
    public final CoroutineEventLoop resultSink;

    public UnparkOnCompletion(CoroutineContext coroutineContext, Thread thread, CoroutineEventLoop coroutineEventLoop) {
        super(coroutineContext, true);
        this.waitingThread = thread;
        this.resultSink = coroutineEventLoop;
    }

    @Override // com.garlalio.internal.CoroutineContinuation
    public final void afterCompletion(Object obj) {
        Thread currentThread = Thread.currentThread();
        // Wake the waiting thread unless completion happens on it.
        if (!ObjectEquality.areEqual(currentThread, this.waitingThread)) {
            LockSupport.unpark(this.waitingThread);
        }
    }
}
