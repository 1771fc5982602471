/*
 * Abstract Comparator base whose reverse() returns a ReversedComparator wrapping this instance.
 */
package com.garlalio.internal;

import java.util.Comparator;

public abstract class ComparatorBase implements Comparator {
    public ComparatorBase() {
    }

    public ComparatorBase reverse() {
        return new ReversedComparator(this);
    }

    public ComparatorBase(int i) {
    }
}
