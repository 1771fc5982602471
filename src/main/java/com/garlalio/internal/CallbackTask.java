package com.garlalio.internal;

import java.util.ArrayDeque;

/**
 * A semaphore for coroutines: acquire takes a permit, or suspends until execute (release) hands
 * one over. Waiters are served in arrival order; a cancelled waiter leaves the queue, and a permit
 * handed to a waiter that is cancelled before it runs is released again.
 */
public class CallbackTask {
    static final Object NO_HOLDER = new ChannelMarker("NO_OWNER");
    private final ArrayDeque<ScopeContext> waiters = new ArrayDeque<>();
    private int available;

    public CallbackTask(int permits, int acquiredPermits) {
        this.available = permits - acquiredPermits;
    }

    public final synchronized boolean tryAcquire() {
        if (available > 0) {
            available--;
            return true;
        }
        return false;
    }

    public final Object acquire(Continuation2 continuation) {
        return acquire(null, continuation);
    }

    /** Returns Unit with a permit taken for owner, or COROUTINE_SUSPENDED until one is handed over. */
    protected final Object acquire(Object owner, Continuation2 continuation) {
        ScopeContext waiter;
        synchronized (this) {
            if (available > 0) {
                available--;
                onPermitTaken(owner);
                return UnitResult.INSTANCE;
            }
            waiter = new ScopeContext(new ResumeToken(1, DispatchUtil.intercept(continuation)), owner);
            waiters.add(waiter);
        }
        waiter.continuation.onCancel(cause -> {
            synchronized (this) {
                waiters.remove(waiter);
            }
        });
        return waiter.continuation.getResult();
    }

    /** Releases a permit: the longest waiter still waiting takes it, else it returns to the pool. */
    public final void execute() {
        while (true) {
            ScopeContext next;
            synchronized (this) {
                next = waiters.poll();
                if (next == null) {
                    available++;
                    onPermitTaken(NO_HOLDER);
                    return;
                }
                onPermitTaken(next.owner);
            }
            if (next.continuation.tryResumeWith(UnitResult.INSTANCE, onHandOverCancelled(next))) {
                return;
            }
        }
    }

    /** What gives the permit back when the waiter it was handed to is cancelled before it runs. */
    protected FunctionThree onHandOverCancelled(ScopeContext waiter) {
        return new TripleFunctionAdapter(this, 2);
    }

    /** Called under this object's lock with who holds a permit now (NO_HOLDER once one is free). */
    protected void onPermitTaken(Object owner) {
    }
}
