package com.garlalio.internal;

/**
 * Completion handler that is either the job's whole state or a node in the job's handler list.
 */
public abstract class JobChildNode extends kotlinx.coroutines.internal.b implements DisposableHandle, IncompleteState {
    public JobImpl job;

    @Override
    public final void dispose() {
        JobImpl parentJob = getJob();
        while (true) {
            Object state = JobImpl.stateUpdater.get(parentJob);
            // A list-backed incomplete state means this node must be unlinked from that list. Any
            // other state leaves nothing to do.
            if (!(state instanceof JobChildNode)) {
                if ((state instanceof IncompleteState) && ((IncompleteState) state).getList() != null) {
                    // Unlinks this node by pointing its next link at a removed marker
                    while (true) {
                        Object next = kotlinx.coroutines.internal.b.a.get(this);
                        // A next link that is already a removal marker, or that points at this
                        // node itself, means there is nothing left to unlink.
                        if (next instanceof RemovedRef) {
                            return;
                        }
                        if (next == this) {
                            return;
                        }
                        kotlinx.coroutines.internal.b nextNode = (kotlinx.coroutines.internal.b) next;
                        // The marker for nextNode is created once and stored, so concurrent
                        // removals reuse the same instance.
                        RemovedRef removed = (RemovedRef) kotlinx.coroutines.internal.b.c.get(nextNode);
                        if (removed == null) {
                            removed = new RemovedRef(nextNode);
                            kotlinx.coroutines.internal.b.c.set(nextNode, removed);
                        }
                        do {
                            if (kotlinx.coroutines.internal.b.a.compareAndSet(this, next, removed)) {
                                nextNode.e();
                                return;
                            }
                        } while (kotlinx.coroutines.internal.b.a.get(this) == next);
                    }
                }
                return;
            } else if (state == this) {
                EmptyState h = BoxModeHelper.EMPTY_ACTIVE;
                do {
                    if (JobImpl.stateUpdater.compareAndSet(parentJob, state, h)) {
                        return;
                    }
                } while (JobImpl.stateUpdater.get(parentJob) == state);
            } else {
                return;
            }
        }
    }

    public CoroutineJob getParent() {
        return getJob();
    }

    /**
     * A node used as state means the job is active and has no handler list, so getList returns
     * null.
     */
    @Override
    public final boolean isActive() {
        return true;
    }

    public abstract boolean isCancellingHandler();

    public abstract void handle(Throwable cause);

    @Override
    public final ActiveJob getList() {
        return null;
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName() + '@' + CarViewHelpers2.identityHashHex(this) + "[job@" + CarViewHelpers2.identityHashHex(getJob()) + ']';
    }

    public final JobImpl getJob() {
        JobImpl job = this.job;
        if (job != null) {
            return job;
        }
        // job must be assigned before dispose or toString runs.
        ObjectEquality.throwUninitialized("job");
        throw null;
    }
}
