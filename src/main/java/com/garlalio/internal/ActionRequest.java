package com.garlalio.internal;

import java.util.PriorityQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;

/** Event loop with a queue of ready tasks and a queue of delayed ones, run on getThread(). */
public abstract class ActionRequest extends CoroutineEventLoop {
    private final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();
    private final PriorityQueue<TimedTask> delayed = new PriorityQueue<>();

    public abstract Thread getThread();

    @Override
    public void dispatchTask(CoroutineContext context, Runnable block) {
        this.queue.add(block);
        unpark();
    }

    /** Queues task to run once System.nanoTime() reaches its time. */
    public final void schedule(TimedTask task) {
        synchronized (this.delayed) {
            this.delayed.add(task);
        }
        unpark();
    }

    @Override
    public long processNextEvent() {
        long now = System.nanoTime();
        synchronized (this.delayed) {
            // Due delayed tasks move to the ready queue in time order.
            while (!this.delayed.isEmpty() && this.delayed.peek().nanoTime - now <= 0) {
                this.queue.add(this.delayed.poll());
            }
        }
        Runnable task = this.queue.poll();
        if (task != null) {
            task.run();
            return 0L;
        }
        synchronized (this.delayed) {
            TimedTask next = this.delayed.peek();
            return next == null ? Long.MAX_VALUE : Math.max(0L, next.nanoTime - now);
        }
    }

    private void unpark() {
        Thread thread = getThread();
        if (Thread.currentThread() != thread) {
            LockSupport.unpark(thread);
        }
    }
}
