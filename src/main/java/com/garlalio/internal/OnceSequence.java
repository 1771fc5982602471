package com.garlalio.internal;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A {@link ChildSequence} which constrains the number of times a sequence can be iterated.
 */
public final class OnceSequence implements ChildSequence {
    public final AtomicReference source;

    public OnceSequence(IterableAdapter sequence) {
        this.source = new AtomicReference(sequence);
    }

    @Override
    public final Iterator iterator() {
        ChildSequence andSet = (ChildSequence) this.source.getAndSet(null);
        if (andSet != null) {
            return andSet.iterator();
        }
        ErrorThrower.throwIllegalState("This sequence can be consumed only once.");
        return null;
    }
}
