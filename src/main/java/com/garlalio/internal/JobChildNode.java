/*
 * A node attached to a parent job that disposes itself by detaching from wherever the parent keeps
 * it. The parent holds it either directly as its whole state or inside a lock-free handler list.
 * The job field must be set before dispose, getParent or toString is used, because getJob throws
 * when it is null.
 */
package com.garlalio.internal;

public abstract class JobChildNode extends LockFreeListNode implements DisposableHandle, IncompleteState {
    public AbstractFuture job;

    @Override
    public final void dispose() {
        AbstractFuture parentJob = getJob();
        while (true) {
            Object state = AbstractFuture.stateUpdater.get(parentJob);
            if (!(state instanceof JobChildNode)) {
                if ((state instanceof IncompleteState) && ((IncompleteState) state).getList() != null) {
                    // Unlinks this node by pointing its next link at a removed marker
                    while (true) {
                        Object next = LockFreeListNode.nextUpdater.get(this);
                        // Another thread has already marked this node removed, so there is nothing
                        // to do.
                        if (next instanceof RemovedRef) {
                            return;
                        }
                        // A next link that points back at this node also ends removal here.
                        if (next == this) {
                            return;
                        }
                        LockFreeListNode nextNode = (LockFreeListNode) next;
                        RemovedRef removed = (RemovedRef) LockFreeListNode.removedRefUpdater.get(nextNode);
                        if (removed == null) {
                            // The marker is stored on the successor, so later removals pointing at
                            // that successor reuse the same object.
                            removed = new RemovedRef(nextNode);
                            LockFreeListNode.removedRefUpdater.set(nextNode, removed);
                        }
                        do {
                            // The CAS is retried only while the next link is unchanged; if another
                            // thread changed it, the outer loop reads it again.
                            if (LockFreeListNode.nextUpdater.compareAndSet(this, next, removed)) {
                                // Once the node is marked removed, the successor's back link is
                                // repaired.
                                nextNode.correctPrev();
                                return;
                            }
                        } while (LockFreeListNode.nextUpdater.get(this) == next);
                    }
                }
                return;
            } else if (state == this) {
                // The parent held only this node, so its state returns to the plain active state.
                // If the state changed before the CAS, the outer loop examines it again.
                EmptyState h = EmptyState.ACTIVE;
                do {
                    if (AbstractFuture.stateUpdater.compareAndSet(parentJob, state, h)) {
                        return;
                    }
                } while (AbstractFuture.stateUpdater.get(parentJob) == state);
            } else {
                return;
            }
        }
    }

    public CoroutineJob getParent() {
        return getJob();
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    public abstract boolean isDisposable();

    public abstract void onJobFailed(Throwable cause);

    @Override
    public final ActiveJob getList() {
        // A single node never exposes a list of its own.
        return null;
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName() + '@' + KeyUtils.identityHashHex(this) + "[job@" + KeyUtils.identityHashHex(getJob()) + ']';
    }

    public final AbstractFuture getJob() {
        AbstractFuture job = this.job;
        if (job != null) {
            return job;
        }
        ObjectEquality.throwUninitialized("job");
        throw null;
    }
}
