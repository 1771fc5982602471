package com.garlalio.internal;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A run of slots of a segment list (Futures.findSegment), ids ascending. A segment whose slots are
 * all cleaned leaves the list, unless it is the tail: the tail keeps the list reachable.
 */
public abstract class Segment extends SegmentHolder {
    public final long id;
    public volatile Segment prev;
    private final AtomicInteger cleaned = new AtomicInteger();

    public Segment(long id, Segment prev) {
        this.id = id;
        this.prev = prev;
    }

    public abstract int slotCount();

    public final boolean isRemoved() {
        return cleaned.get() == slotCount() && next instanceof Segment;
    }

    public final void onSlotCleaned() {
        if (cleaned.incrementAndGet() == slotCount()) {
            remove();
        }
    }

    /** Links the nearest live neighbours to each other, past this and any other removed segment. */
    public final void remove() {
        while (next instanceof Segment) {
            Segment left = prev;
            while (left != null && left.isRemoved()) {
                left = left.prev;
            }
            Segment right = (Segment) next;
            while (right.isRemoved()) {
                right = (Segment) right.next;
            }
            if (right.prev != null) {
                right.prev = left;
            }
            if (left != null) {
                left.next = right;
            }
            // A neighbour removed meanwhile may still be linked in: go round again.
            if (!right.isRemoved() && (left == null || !left.isRemoved())) {
                return;
            }
        }
    }
}
