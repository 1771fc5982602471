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

    /** The node after this one, past the marker when this node is removed. */
    public final LockFreeListNode nextNode() {
        Object next = this._next;
        return next instanceof RemovedRef ? ((RemovedRef) next).ref : (LockFreeListNode) next;
    }

    /** Links node in before this head, as the last node of the list. */
    public final void addLast(LockFreeListNode node) {
        while (true) {
            LockFreeListNode prev = this;
            while (true) {
                Object next = prev._next;
                if (next == this) {
                    break;
                }
                if (next instanceof RemovedRef) {
                    // prev was removed under us: start over from the head.
                    prev = this;
                    continue;
                }
                LockFreeListNode current = (LockFreeListNode) next;
                Object after = current._next;
                if (after instanceof RemovedRef) {
                    nextUpdater.compareAndSet(prev, current, ((RemovedRef) after).ref);
                    continue;
                }
                prev = current;
            }
            node._next = this;
            if (nextUpdater.compareAndSet(prev, this, node)) {
                return;
            }
        }
    }
}
