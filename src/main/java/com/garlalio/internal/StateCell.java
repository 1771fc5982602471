package com.garlalio.internal;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * An atomically updated cell. Callers store a sentinel in place of null.
 */
public final class StateCell {
    public static final AtomicReferenceFieldUpdater<StateCell, Object> VALUE =
            AtomicReferenceFieldUpdater.newUpdater(StateCell.class, Object.class, "state");
    public volatile Object state;

    public StateCell(Object initial) {
        this.state = initial;
    }

    public final boolean compareAndSet(Object expect, Object update) {
        return VALUE.compareAndSet(this, expect, update);
    }
}
