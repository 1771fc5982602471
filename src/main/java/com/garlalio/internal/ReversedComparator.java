package com.garlalio.internal;

/** Orders as the forward comparator does, backwards; reversing it again gives the forward one. */
public final class ReversedComparator extends ComparatorBase {
    public final ComparatorBase forward;

    public ReversedComparator(ComparatorBase forward) {
        this.forward = forward;
    }

    @Override
    public int compare(Object left, Object right) {
        return forward.compare(right, left);
    }

    @Override
    public ComparatorBase reverse() {
        return forward;
    }
}
