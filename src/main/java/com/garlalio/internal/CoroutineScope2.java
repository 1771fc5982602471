package com.garlalio.internal;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/** A mutex for coroutines: a CallbackTask of one permit that remembers its owner (null for none). */
public final class CoroutineScope2 extends CallbackTask {
    public static final AtomicReferenceFieldUpdater updater =
            AtomicReferenceFieldUpdater.newUpdater(CoroutineScope2.class, Object.class, "owner");
    private volatile Object owner;

    public CoroutineScope2(boolean locked) {
        super(1, locked ? 1 : 0);
        this.owner = locked ? null : NO_HOLDER;
    }

    public synchronized boolean tryLock(Object owner) {
        if (owner != null && this.owner == owner) {
            throw new IllegalStateException("This mutex is already locked by the specified owner: " + owner);
        }
        if (!tryAcquire()) {
            return false;
        }
        this.owner = owner;
        return true;
    }

    /** Returns Unit once locked for owner, or COROUTINE_SUSPENDED until then. */
    public Object lock(Object owner, Continuation2 continuation) {
        if (tryLock(owner)) {
            return UnitResult.INSTANCE;
        }
        return acquire(owner, continuation);
    }

    /** Unlocks; owner, when not null, must be the one that holds the lock. */
    public void complete(Object owner) {
        synchronized (this) {
            Object current = this.owner;
            if (current == NO_HOLDER) {
                throw new IllegalStateException("This mutex is not locked");
            }
            if (owner != null && current != owner) {
                throw new IllegalStateException("This mutex is locked by " + current + ", but " + owner + " is expected");
            }
            this.owner = NO_HOLDER;
        }
        execute();
    }

    @Override
    protected FunctionThree onHandOverCancelled(ScopeContext waiter) {
        return new TripleFunctionAdapter(this, waiter);
    }

    @Override
    protected void onPermitTaken(Object owner) {
        this.owner = owner;
    }
}
