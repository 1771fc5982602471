/*
 * Describes an arithmetic progression of ints that starts at first and moves by a non-zero step,
 * with its last element worked out by KeyUtils at construction; iteration goes through
 * RangeIterator. Emptiness depends on the step's direction, while equality, hashing and toString
 * use only first and last.
 */
package com.garlalio.internal;

import java.util.Iterator;

public final class IntStepRange implements Iterable {
    public static final IntStepRange EMPTY = new IntStepRange(1, 0, 1);
    public final int first;
    public final int last;
    public final int step;

    public IntStepRange(int i, int i2, int i3) {
        if (i3 == 0) {
            ThrowingDispatcher.throwIllegalArgument("Step must be non-zero.");
            throw null;
        } else if (i3 == Integer.MIN_VALUE) {
            ThrowingDispatcher.throwIllegalArgument("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
            throw null;
        } else {
            this.first = i;
            this.last = KeyUtils.getProgressionLastElement(i, i2, i3);
            this.step = i3;
        }
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj instanceof IntStepRange) {
            // Any two empty ranges are equal whatever their bounds, which matches the hashCode of
            // -1 shared by every empty range.
            if (isEmpty() && ((IntStepRange) obj).isEmpty()) {
                return true;
            }
            IntStepRange intRange = (IntStepRange) obj;
            // Step is not compared, so ranges whose first and last match are equal even when their
            // steps differ.
            return this.first == intRange.first && this.last == intRange.last;
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // Example: first 2 and last 5 hash to 2*31+5 = 67.
        return (this.first * 31) + this.last;
    }

    public final boolean isEmpty() {
        // For step 1, bounds 3..1 are empty; for step -1 the same bounds are not, since the range
        // counts down.
        return this.step > 0 ? this.first > this.last : this.first < this.last;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return new RangeIterator(this.first, this.last, this.step);
    }

    public final String toString() {
        return this.first + ".." + this.last;
    }
}
