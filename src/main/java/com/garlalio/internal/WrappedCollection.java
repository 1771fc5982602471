/*
 * Collection adapter with two modes chosen by the constructor. Over a plain array it is read-only.
 * Over an androidx ArrayMap it is a live view of the map's values that supports removal but not
 * addition. Every method switches on kind; the map branch reads through size and valueAt and
 * removes through removeAt, so changes go straight into the map and shrink it in place. add and
 * addAll throw in both modes.
 */
package com.garlalio.internal;

import androidx.collection.ArrayMap;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public final class WrappedCollection implements Collection<Object> {
    // 0: read-only view of an array, otherwise a live view of an ArrayMap's values
    public final int kind;
    /**
     * Either an Object[] or an ArrayMap, matching kind; each method casts it according to kind.
     */
    public final Object backing;

    public WrappedCollection(ArrayMap storage) {
        this.kind = 1;
        this.backing = storage;
    }

    /**
     * The array is stored by reference in this constructor, so later writes to it show through the
     * view.
     */
    public WrappedCollection(Object[] storage) {
        this.kind = 0;
        this.backing = storage;
    }

    @Override
    public final int size() {
        return switch (this.kind) {
            case 0 -> ((Object[]) this.backing).length;
            default -> ((ArrayMap) this.backing).size();
        };
    }

    @Override
    public final boolean isEmpty() {
        return switch (this.kind) {
            case 0 -> ((Object[]) this.backing).length == 0;
            default -> ((ArrayMap) this.backing).isEmpty();
        };
    }

    @Override
    public final boolean contains(Object obj) {
        return switch (this.kind) {
            case 0 -> ArrayUtils.cmpBaseUnitOrVTable((Object[]) this.backing, obj);
            default -> ((ArrayMap) this.backing).containsValue(obj);
        };
    }

    @Override
    public final Iterator<Object> iterator() {
        return switch (this.kind) {
            case 0 -> new ArrayIterator((Object[]) this.backing);
            default -> new IndexedIterator((ArrayMap) this.backing, 1);
        };
    }

    @Override
    public final Object[] toArray() {
        return switch (this.kind) {
            case 0 -> {
                Object[] original = (Object[]) this.backing;
                // Passing Object[].class makes the result a plain Object array even when the
                // backing array has a narrower runtime type.
                yield Arrays.copyOf(original, original.length, Object[].class);
            }
            default -> {
                ArrayMap header = (ArrayMap) this.backing;
                int size = header.size();
                Object[] arr = new Object[size];
                // Values are copied in index order into a new array, so the result does not change
                // when the map changes later.
                for (int i = 0; i < size; i++) {
                    arr[i] = header.valueAt(i);
                }
                yield arr;
            }
        };
    }

    @Override
    public final Object[] toArray(Object[] destArr) {
        return switch (this.kind) {
            case 0 -> ProjectionUtils.toTypedArray(this, destArr);
            default -> {
                ArrayMap header = (ArrayMap) this.backing;
                int size = header.size();
                // A too-small array is replaced by a new one of the same component type, sized to
                // the map. For example, a String[0] with 3 values present becomes a new String[3].
                if (destArr.length < size) {
                    destArr = (Object[]) Array.newInstance(destArr.getClass().getComponentType(), size);
                }
                for (int i = 0; i < size; i++) {
                    destArr[i] = header.valueAt(i);
                }
                // When the caller's array is larger, only the slot right after the last value is
                // set to null; later slots are left as they were.
                if (destArr.length > size) {
                    destArr[size] = null;
                }
                yield destArr;
            }
        };
    }

    @Override
    public final boolean add(Object obj) {
        switch (this.kind) {
            case 0 -> throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default -> throw new UnsupportedOperationException();
        }
    }

    @Override
    public final boolean remove(Object obj) {
        return switch (this.kind) {
            case 0 -> throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default -> {
                ArrayMap header = (ArrayMap) this.backing;
                // Only the first entry whose value equals obj is removed; other entries with the
                // same value stay.
                int index = indexOfValue(header, obj);
                if (index >= 0) {
                    header.removeAt(index);
                    yield true;
                }
                yield false;
            }
        };
    }

    @Override
    public final boolean containsAll(Collection<? extends Object> collection) {
        return switch (this.kind) {
            case 0 -> {
                // An empty argument is always contained, even when the backing array is empty.
                if (collection.isEmpty()) {
                    yield true;
                }
                Iterator<? extends Object> it = collection.iterator();
                while (it.hasNext()) {
                    if (!ArrayUtils.cmpBaseUnitOrVTable((Object[]) this.backing, it.next())) {
                        yield false;
                    }
                }
                yield true;
            }
            default -> {
                // Each element is checked with contains, which scans the map's values once per
                // element.
                for (Object obj : collection) {
                    if (!contains(obj)) {
                        yield false;
                    }
                }
                yield true;
            }
        };
    }

    @Override
    public final boolean addAll(Collection<? extends Object> collection) {
        switch (this.kind) {
            case 0 -> throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default -> throw new UnsupportedOperationException();
        }
    }

    @Override
    public final boolean removeAll(Collection<? extends Object> collection) {
        return switch (this.kind) {
            case 0 -> throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default -> {
                ArrayMap header = (ArrayMap) this.backing;
                int i = 0;
                boolean removed = false;
                int size = header.size();
                // After removeAt, the next value moves into index i, so i is stepped back to
                // recheck that slot and size is lowered to match. Example: with values [a, b, b]
                // and removing b, the b at index 1 is removed, i returns to 1, the second b is
                // removed, and size ends at 1.
                while (i < size) {
                    if (collection.contains(header.valueAt(i))) {
                        header.removeAt(i);
                        i--;
                        removed = true;
                        size--;
                    }
                    i++;
                }
                yield removed;
            }
        };
    }

    @Override
    public final boolean retainAll(Collection<? extends Object> collection) {
        return switch (this.kind) {
            case 0 -> throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default -> {
                ArrayMap header = (ArrayMap) this.backing;
                int i = 0;
                boolean removed = false;
                int size = header.size();
                while (i < size) {
                    // Same index bookkeeping as removeAll, but it removes the values the argument
                    // does not contain.
                    if (!collection.contains(header.valueAt(i))) {
                        header.removeAt(i);
                        i--;
                        removed = true;
                        size--;
                    }
                    i++;
                }
                yield removed;
            }
        };
    }

    @Override
    public final void clear() {
        switch (this.kind) {
            case 0 -> throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            // Clears the whole map, keys included, because the view holds no entries of its own.
            default -> ((ArrayMap) this.backing).clear();
        }
    }

    // SimpleArrayMap keeps its indexOfValue package-private.
    private static int indexOfValue(ArrayMap map, Object value) {
        // Uses Objects.equals, so a null argument matches a null value; returns -1 when no value
        // matches.
        for (int i = 0; i < map.size(); i++) {
            if (java.util.Objects.equals(map.valueAt(i), value)) {
                return i;
            }
        }
        return -1;
    }
}
