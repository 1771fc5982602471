package com.garlalio.internal;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A node of a lock-free list: next is the following node, null at the tail, or
 * Futures.CLOSED_MARKER once the list is closed; it is only ever set by compare-and-set.
 */
public abstract class SegmentHolder {
    public static final AtomicReferenceFieldUpdater<SegmentHolder, Object> nextUpdater =
            AtomicReferenceFieldUpdater.newUpdater(SegmentHolder.class, Object.class, "next");

    public volatile Object next;
}
