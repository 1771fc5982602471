/*
 * Provides the shared read behaviour of an immutable random-access List, with lookups, equality,
 * hashing, iteration and slicing all built on size() and get(int) from subclasses. The index-based
 * add, addAll, remove and set declared here throw UnsupportedOperationException. Factories hand
 * back the shared ImmutableArrayList.EMPTY for zero length, and copyOf reports null elements
 * through Failures.nullPointer. hashCode, indexOf and lastIndexOf call methods on elements or
 * probes without null handling, so the code expects non-null elements.
 */
package com.garlalio.internal;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.RandomAccess;

public abstract class ImmutableList extends ImmutableCollectionBase implements List, RandomAccess {
    /**
     * Returned by listIterator for every empty list, so iterating an empty list allocates nothing.
     */
    public static final ImmutableListIterator EMPTY_ITERATOR;

    static {
        EMPTY_ITERATOR = new ImmutableListIterator(ImmutableArrayList.EMPTY, 0);
    }

    public ImmutableList(final int n) {
        super(n);
    }

    public ImmutableList() {
        super(0);
    }

    /**
     * Size 0 always yields the shared EMPTY and ignores array.
     */
    public static ImmutableArrayList fromArray(final int size, final Object[] array) {
        if (size == 0) {
            return ImmutableArrayList.EMPTY;
        }
        return new ImmutableArrayList(size, array);
    }

    public static ImmutableArrayList copyOf(final Object[] array) {
        if (array.length == 0) {
            return ImmutableArrayList.EMPTY;
        }
        // The scan and the stored array use the same clone, so later writes to the caller's array
        // cannot reach the list.
        final Object[] copy = array.clone();
        final int length = copy.length;
        for (int i = 0; i < length; ++i) {
            if (copy[i] == null) {
                // Reports the index of the first null found; elements after it are not scanned.
                Failures.nullPointer(Concat.prefixed(i, "at index "));
                return null;
            }
        }
        return fromArray(length, copy);
    }

    @Override
    public final void add(final int n, final Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(final int n, final Collection collection) {
        throw new UnsupportedOperationException();
    }

    public ImmutableList reverse() {
        // Lists of zero or one element read the same backwards, so the list itself serves as its
        // reverse instead of a new view.
        if (this.size() <= 1) {
            return this;
        }
        return new ReverseImmutableSequence(this);
    }

    @Override
    public boolean contains(final Object o) {
        return this.indexOf(o) >= 0;
    }

    @Override
    public int copyIntoArray(final Object[] array) {
        final int size = this.size();
        for (int j = 0; j < size; ++j) {
            array[j] = this.get(j);
        }
        return size;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof List) {
            final List list = (List) o;
            final int size = this.size();
            if (size == list.size()) {
                // Random-access lists are compared by index; Objects.equals lets the other list
                // hold nulls without failing.
                if (list instanceof RandomAccess) {
                    for (int i = 0; i < size; ++i) {
                        if (!Objects.equals(this.get(i), list.get(i))) {
                            return false;
                        }
                    }
                    return true;
                }
                // Other lists are walked with their own iterator so sequential lists are not
                // indexed; the final hasNext check catches an iterator that yields more elements
                // than its size() reported.
                final ImmutableListIterator ownIterator = this.listIterator(0);
                final Iterator iterator = list.iterator();
                while (ownIterator.hasNext()) {
                    if (!iterator.hasNext() || !Objects.equals(ownIterator.next(), iterator.next())) {
                        return false;
                    }
                }
                return !iterator.hasNext();
            }
        }
        return false;
    }

    @Override
    public final ReadOnlyIterator readOnlyIterator() {
        return this.listIterator(0);
    }

    @Override
    public final int hashCode() {
        final int size = this.size();
        // Uses the List hash formula, h = 31 * h + element hash from 1, so equal lists of other
        // types hash alike; e.g. Integers [1, 2] give (1*31+1)*31+2 = 994.
        int n = 1;
        for (int i = 0; i < size; ++i) {
            n = n * 31 + this.get(i).hashCode();
        }
        return n;
    }

    @Override
    public int indexOf(final Object o) {
        // A null probe returns -1 without scanning, so contains(null) is false.
        if (o == null) {
            return -1;
        }
        for (int size = this.size(), i = 0; i < size; ++i) {
            if (o.equals(this.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Iterator iterator() {
        return this.listIterator(0);
    }

    @Override
    public int lastIndexOf(final Object o) {
        if (o == null) {
            return -1;
        }
        for (int i = this.size() - 1; i >= 0; --i) {
            if (o.equals(this.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public ListIterator listIterator() {
        return this.listIterator(0);
    }

    @Override
    public final ImmutableListIterator listIterator(final int n) {
        final int size = this.size();
        // Cursor positions run from 0 to size inclusive; n equal to size gives an iterator already
        // at the end.
        if (n >= 0 && n <= size) {
            if (this.isEmpty()) {
                return EMPTY_ITERATOR;
            }
            return new ImmutableListIterator(this, n);
        }
        Failures.indexOutOfBounds(CheckUtils.positionIndexMessage(n, size, "index"));
        return null;
    }

    @Override
    public final Object remove(final int n) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object set(final int n, final Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ImmutableList subList(final int fromIndex, int toIndex) {
        // Bounds are validated before any slicing arithmetic.
        CheckUtils.checkFromToIndex(fromIndex, toIndex, this.size());
        // toIndex becomes the slice length; e.g. subList(2, 5) on five elements gives length 3 and
        // a new ImmutableSubList, while subList(0, size) returns this.
        if ((toIndex -= fromIndex) == this.size()) {
            return this;
        }
        if (toIndex == 0) {
            return ImmutableArrayList.EMPTY;
        }
        return new ImmutableSubList(this, fromIndex, toIndex);
    }
}
