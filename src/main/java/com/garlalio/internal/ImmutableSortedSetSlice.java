/*
 * An immutable sorted set backed by an ImmutableList that is kept in comparator order. Lookups,
 * containment and navigation (ceiling, floor, higher, lower) all binary-search that list with the
 * set's comparator. Iteration, array copying and asList hand the work to the list. subsetRange
 * makes new sets over a sub-list that share the same comparator.
 */
package com.garlalio.internal;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

public final class ImmutableSortedSetSlice extends ImmutableSortedSetBase {
    /**
     * A shared empty instance over an empty list, ordered by natural ordering.
     */
    public static final ImmutableSortedSetSlice EMPTY;
    public final transient ImmutableList elements;

    static {
        ImmutableListIterator it = ImmutableList.EMPTY_ITERATOR;
        EMPTY = new ImmutableSortedSetSlice(ImmutableArrayList.EMPTY, Comparator.naturalOrder());
    }

    public ImmutableSortedSetSlice(ImmutableList elements, Comparator comparator) {
        super(comparator);
        this.elements = elements;
    }

    @Override
    public int copyIntoArray(Object[] dst) {
        return this.elements.copyIntoArray(dst);
    }

    @Override
    public Object ceiling(Object object) {
        // With elements [10, 20, 30], ceiling(20) finds index 1 and returns 20, and ceiling(25)
        // gets insertion point 2 and returns 30. An index equal to size means no element
        // qualifies.
        int indexAtOrAbove = lowerBound(object, true);
        if (indexAtOrAbove == this.elements.size()) {
            return null;
        }
        return this.elements.get(indexAtOrAbove);
    }

    @Override
    public boolean contains(Object object) {
        // A null key, or one that the comparator can't compare (ClassCastException), is reported
        // as absent rather than thrown.
        if (object == null) {
            return false;
        }
        try {
            int searchResult = Collections.binarySearch(this.elements, object, this.comparator);
            if (searchResult < 0) {
                return false;
            }
        } catch (ClassCastException ignored) {
            return false;
        }
        return true;
    }

    @Override
    public boolean containsAll(Collection targets) {
        Comparator comparator = this.comparator;
        // The merge walk below runs only when both sides are accepted as using the same comparator
        // and there are at least two targets; every other case uses the base implementation.
        if (!BookmarkStore.hasSameComparator(comparator, targets) || targets.size() <= 1) {
            return super.containsAll(targets);
        }
        // Walks both sorted sequences at once. For this [1, 3, 5] and targets [3, 5]: 1 < 3
        // advances this; 3 == 3 advances targets to 5; 3 < 5 advances this; 5 == 5 with no targets
        // left returns true. A target smaller than the current element means it is missing.
        ImmutableListIterator thisIterator = this.elements.listIterator(0);
        Iterator thatIterator = targets.iterator();
        if (!thisIterator.hasNext()) {
            return false;
        }
        Object thatElement = thatIterator.next();
        Object thisElement = thisIterator.next();
        try {
            while (true) {
                int comparison = comparator.compare(thisElement, thatElement);
                if (comparison < 0) {
                    if (!thisIterator.hasNext()) {
                        return false;
                    }
                    thisElement = thisIterator.next();
                } else if (comparison == 0) {
                    if (!thatIterator.hasNext()) {
                        return true;
                    }
                    thatElement = thatIterator.next();
                } else {
                    return false;
                }
            }
        } catch (ClassCastException | NullPointerException ignored) {
            return false;
        }
    }

    @Override
    public Iterator descendingIterator() {
        return this.elements.reverse().listIterator(0);
    }

    @Override
    public boolean equals(Object object) {
        boolean z;
        if (object == this) {
            z = true;
        } else if (!(object instanceof Set)) {
            return false;
        } else {
            Set<?> that = (Set) object;
            int otherSize = that.size();
            if (this.elements.size() == otherSize) {
                if (!isEmpty()) {
                    Comparator comparator = this.comparator;
                    // With a different comparator, equal sizes plus containsAll decide equality.
                    if (!BookmarkStore.hasSameComparator(comparator, that)) {
                        return containsAll(that);
                    }
                    Iterator<?> otherIterator = that.iterator();
                    try {
                        ImmutableListIterator thisIter = this.elements.listIterator(0);
                        while (thisIter.hasNext()) {
                            Object thisElement = thisIter.next();
                            // With the same comparator, both sets are compared element by element
                            // in order. A null element, an element that can't be compared, or a
                            // shorter iterator makes them unequal.
                            Object thatElement = otherIterator.next();
                            if (thatElement == null) {
                                return false;
                            }
                            if (comparator.compare(thisElement, thatElement) != 0) {
                                return false;
                            }
                        }
                        return true;
                    } catch (ClassCastException | NoSuchElementException ignored) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        return z;
    }

    @Override
    public Object first() {
        if (!isEmpty()) {
            return this.elements.get(0);
        }
        throw new NoSuchElementException();
    }

    @Override
    public Object floor(Object object) {
        // With [10, 20, 30], floor(25) gets insertion point 2 and returns the element at index 1,
        // which is 20. A result of 0 means every element is above the key, so null is returned.
        int indexAboveFloor = upperBound(object, true);
        if (indexAboveFloor == 0) {
            return null;
        }
        return this.elements.get(indexAboveFloor - 1);
    }

    @Override
    public Object[] internalArray() {
        return this.elements.internalArray();
    }

    @Override
    public Object higher(Object object) {
        // higher skips an equal element: higher(20) on [10, 20, 30] gives index 2, which is 30.
        int indexAboveHigher = lowerBound(object, false);
        if (indexAboveHigher == this.elements.size()) {
            return null;
        }
        return this.elements.get(indexAboveHigher);
    }

    @Override
    public int internalArrayStart() {
        return this.elements.internalArrayStart();
    }

    @Override
    public Iterator iterator() {
        return this.elements.listIterator(0);
    }

    @Override
    public Object last() {
        if (!isEmpty()) {
            return this.elements.get(this.elements.size() - 1);
        }
        throw new NoSuchElementException();
    }

    @Override
    public int internalArrayEnd() {
        return this.elements.internalArrayEnd();
    }

    @Override
    public Object lower(Object object) {
        // lower(20) on [10, 20, 30] gives index 1 and returns 10. lower(10) gives 0 and returns
        // null.
        int indexAboveLower = upperBound(object, false);
        if (indexAboveLower == 0) {
            return null;
        }
        return this.elements.get(indexAboveLower - 1);
    }

    @Override
    public ElementIterator unmodifiableIterator() {
        return this.elements.listIterator(0);
    }

    @Override
    public ImmutableList asList() {
        return this.elements;
    }

    @Override
    public int size() {
        return this.elements.size();
    }

    public ImmutableSortedSetSlice subsetRange(int fromIndex, int toIndex) {
        // The full range returns this set itself. An empty or reversed range returns the
        // comparator's empty set.
        if (fromIndex == 0 && toIndex == this.elements.size()) {
            return this;
        }
        if (fromIndex < toIndex) {
            ImmutableList newElements = this.elements.subList(fromIndex, toIndex);
            return new ImmutableSortedSetSlice(newElements, this.comparator);
        }
        return ImmutableSortedSetBase.emptySet(this.comparator);
    }

    // Index of the first element not below the key; with inclusive false, an equal element is skipped.
    public int lowerBound(Object object, boolean inclusive) {
        // A null key throws NullPointerException here, before the search starts.
        object.getClass();
        int index = Collections.binarySearch(this.elements, object, this.comparator);
        if (index >= 0) {
            return inclusive ? index : index + 1;
        }
        // A missing key makes binarySearch return -(insertionPoint) - 1, and the bitwise
        // complement turns that back into the insertion point: -3 becomes 2.
        return ~index;
    }

    // Index just past the key when inclusive and found; otherwise the insertion point.
    public int upperBound(Object object, boolean inclusive) {
        object.getClass();
        int index = Collections.binarySearch(this.elements, object, this.comparator);
        if (index >= 0) {
            return inclusive ? 1 + index : index;
        }
        return ~index;
    }
}
