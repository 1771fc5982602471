/*
 * Immutable set of exactly one value; membership, hashing and text all come from that value.
 */
package com.garlalio.internal;

import java.util.Iterator;

public final class SingletonSet extends ImmutableCollectionBase2 {
    public final transient Object value;

    public SingletonSet(Object obj) {
        this.value = obj;
    }

    @Override
    public final int copyIntoArray(Object[] objArr) {
        // Writes the value into slot 0 and returns 1, so the array needs at least one slot.
        objArr[0] = this.value;
        return 1;
    }

    @Override
    public final boolean contains(Object obj) {
        return this.value.equals(obj);
    }

    /**
     * Matches the Set rule that a set's hash is the sum of its elements' hashes.
     */
    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final Iterator iterator() {
        return new SingletonIterator2(this.value);
    }

    @Override
    public final int size() {
        return 1;
    }

    @Override
    public final String toString() {
        return "[" + this.value.toString() + "]";
    }
}
