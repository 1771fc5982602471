package com.garlalio.internal;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Node of a circular singly linked list that is changed without locks. A node is removed by
 * replacing its next link with a RemovedRef (so nothing can be linked after it any more); walks
 * over the list then unlink it. A node that is in no list links to itself.
 */
public class LockFreeListNode {
    public static final AtomicReferenceFieldUpdater nextUpdater =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeListNode.class, Object.class, "_next");
    /** Caches the RemovedRef that points at a node, so concurrent removals share one. */
    public static final AtomicReferenceFieldUpdater removedRefUpdater =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeListNode.class, Object.class, "_removedRef");
    private volatile Object _next = this;
    private volatile Object _removedRef;

    public boolean isRemoved() {
        return this._next instanceof RemovedRef;
    }

    /**
     * Unlinks the removed nodes met on one turn round the circle from this node. Stops early when
     * this node itself is removed: its remover does the work then.
     */
    public final void correctPrev() {
        LockFreeListNode prev = this;
        while (!isRemoved()) {
            Object next = prev._next;
            if (next instanceof RemovedRef) {
                prev = ((RemovedRef) next).ref;
            } else {
                LockFreeListNode node = (LockFreeListNode) next;
                Object after = node._next;
                if (after instanceof RemovedRef) {
                    nextUpdater.compareAndSet(prev, node, ((RemovedRef) after).ref);
                    continue;
                }
                prev = node;
            }
            if (prev == this) {
                return;
            }
        }
    }
}
