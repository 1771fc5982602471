/*
 * Queued tasks run one per processNextEvent call on the thread from getThread(). dispatchTask
 * wakes that thread when another thread enqueues work.
 */
package com.garlalio.internal;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;

/** Event loop with a queue of ready tasks, run on getThread(). */
public abstract class ActionRequest extends CoroutineEventLoop {
    private final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();

    public abstract Thread getThread();

    @Override
    public void dispatchTask(CoroutineContext context, Runnable block) {
        this.queue.add(block);
        Thread thread = getThread();
        // No unpark is needed when the loop thread dispatches to itself, because it is already
        // awake.
        if (Thread.currentThread() != thread) {
            LockSupport.unpark(thread);
        }
    }

    @Override
    public long processNextEvent() {
        Runnable task = this.queue.poll();
        if (task == null) {
            // Long.MAX_VALUE means nothing is waiting; 0 asks for another call at once because
            // tasks remain.
            return Long.MAX_VALUE;
        }
        task.run();
        return this.queue.isEmpty() ? Long.MAX_VALUE : 0L;
    }
}
