package com.garlalio.internal;

/** Stands in a removed list node's next link, pointing on to the node that followed it. */
public final class RemovedRef {
    public final LockFreeListNode ref;

    public RemovedRef(LockFreeListNode ref) {
        this.ref = ref;
    }

    @Override
    public String toString() {
        return "Removed[" + this.ref + ']';
    }
}
