/*
 * List node that is itself an incomplete state: it always reports active, never removed, and
 * returns itself as its own list.
 */
package com.garlalio.internal;

public final class ActiveJob extends LockFreeListNode implements IncompleteState {
    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final boolean isRemoved() {
        return false;
    }

    @Override
    public final ActiveJob getList() {
        return this;
    }
}
