/*
 * Serializable comparator that delegates ordering, equality, hash code and string form to a
 * wrapped comparator, so two wrappers around equal delegates are equal and hash alike.
 */
package com.garlalio.internal;

import java.io.Serializable;
import java.util.Comparator;

public final class ComparatorWrapper extends ComparatorBase implements Serializable {
    public final Comparator comparator;

    public ComparatorWrapper(Comparator delegate) {
        super(0);
        // Calling getClass() on a null delegate throws NullPointerException here, so comparator is
        // never null once construction succeeds.
        delegate.getClass();
        this.comparator = delegate;
    }

    @Override
    public final int compare(Object left, Object right) {
        return this.comparator.compare(left, right);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ComparatorWrapper) {
            ComparatorWrapper other = (ComparatorWrapper) obj;
            return this.comparator.equals(other.comparator);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.comparator.hashCode();
    }

    @Override
    public final String toString() {
        return this.comparator.toString();
    }
}
