/*
 * Implements NavigableSet over a sorted immutable collection by turning element bounds into index
 * ranges. Subclasses supply asList in comparator order, index bounds for an element, and
 * subsetRange to slice by index. Head, tail and sub sets are built from these, and descendingSet
 * reverses the list under a reversed comparator. Polling throws, and so do the mutators inherited
 * from ImmutableCollectionBase.
 */
package com.garlalio.internal;

import java.util.Collections;
import java.util.Comparator;
import java.util.NavigableSet;
import java.util.SortedSet;

/**
 * Sorted immutable set in comparator order. The subclass finds elements and index bounds; the
 * views (head, tail, sub and descending sets) are slices of its elements.
 */
public abstract class ImmutableSortedSetBase extends ImmutableCollectionBase implements NavigableSet {
    public final transient Comparator comparator;

    public ImmutableSortedSetBase(Comparator comparator) {
        super(0);
        this.comparator = comparator;
    }

    public static ImmutableSortedSetSlice emptySet(Comparator comparator) {
        // Natural order shares the single EMPTY instance. Any other comparator gets its own empty
        // slice, so comparator() still reports it.
        if (Comparator.naturalOrder().equals(comparator)) {
            return ImmutableSortedSetSlice.EMPTY;
        }
        return new ImmutableSortedSetSlice(ImmutableArrayList.EMPTY, comparator);
    }

    public abstract ElementIterator unmodifiableIterator();

    /** The elements as a list, in comparator order. */
    public abstract ImmutableList asList();

    public abstract ImmutableSortedSetSlice subsetRange(int fromIndex, int toIndex);

    public abstract int lowerBound(Object object, boolean inclusive);

    public abstract int upperBound(Object object, boolean inclusive);

    @Override
    public ReadOnlyIterator readOnlyIterator() {
        return asList().listIterator(0);
    }

    @Override
    public Comparator comparator() {
        return comparator;
    }

    @Override
    public int hashCode() {
        return CarViewHelpers3.hashCollection(this);
    }

    @Override
    public final Object pollFirst() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object pollLast() {
        throw new UnsupportedOperationException();
    }

    @Override
    public NavigableSet descendingSet() {
        // Reversing both the list and the comparator keeps the new slice's elements in the order
        // of its own comparator.
        return new ImmutableSortedSetSlice(asList().reverse(), Collections.reverseOrder(comparator));
    }

    @Override
    public NavigableSet headSet(Object toElement, boolean inclusive) {
        // upperBound gives the end index of the kept prefix, and inclusive decides whether an
        // element equal to toElement stays.
        return subsetRange(0, upperBound(toElement, inclusive));
    }

    @Override
    public NavigableSet tailSet(Object fromElement, boolean inclusive) {
        return subsetRange(lowerBound(fromElement, inclusive), size());
    }

    @Override
    public NavigableSet subSet(Object fromElement, boolean fromInclusive, Object toElement, boolean toInclusive) {
        // Checked first, so an inverted range throws rather than producing a set.
        if (comparator.compare(fromElement, toElement) > 0) {
            throw new IllegalArgumentException("fromElement > toElement");
        }
        // Narrows from below and then from above. The cast requires subsetRange to return an
        // ImmutableSortedSetBase.
        return ((ImmutableSortedSetBase) tailSet(fromElement, fromInclusive)).headSet(toElement, toInclusive);
    }

    @Override
    public SortedSet headSet(Object toElement) {
        return headSet(toElement, false);
    }

    @Override
    public SortedSet tailSet(Object fromElement) {
        return tailSet(fromElement, true);
    }

    @Override
    public SortedSet subSet(Object fromElement, Object toElement) {
        // The SortedSet forms keep its contract: head is exclusive and tail inclusive, so
        // subSet(2, 5) becomes subSet(2, true, 5, false).
        return subSet(fromElement, true, toElement, false);
    }
}
