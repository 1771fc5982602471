/*
 * Adapts four kinds of indexed containers (a sparse array, a byte string, a simple array map and a
 * plain object array) to one Iterator, choosing the access call by the kind code each constructor
 * sets. Each constructor records the source, starts the cursor at zero and captures the element
 * count once, so hasNext and next compare against that count rather than the live container. next
 * reads the element at the cursor and then advances it, and remove is never supported.
 */
package com.garlalio.internal;

import androidx.collection.SimpleArrayMap;
import androidx.collection.SparseArrayCompat;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayIterator implements Iterator {
    // 0: indexed collection, 1: byte string, 2: indexed source, 3: array
    public final int kind;
    public final Object source;
    public int index;
    /**
     * Fixed at construction, so later changes to the source's length do not move where iteration
     * stops.
     */
    public final int size;

    /**
     * Walks the map's values by position, not its keys.
     */
    public ArrayIterator(SimpleArrayMap indexedSource) {
        this.kind = 2;
        this.source = indexedSource;
        this.index = 0;
        this.size = indexedSource.size();
    }

    public ArrayIterator(SparseArrayCompat collection) {
        this.kind = 0;
        this.source = collection;
        this.index = 0;
        this.size = collection.size();
    }

    public ArrayIterator(Object[] array) {
        this.kind = 3;
        this.source = array;
        this.index = 0;
        this.size = array.length;
    }

    public ArrayIterator(ByteString2 byteString) {
        this.kind = 1;
        this.source = byteString;
        this.index = 0;
        this.size = byteString.size();
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                // Every kind uses the same bound test, so the cursor runs from 0 up to size minus
                // one; kinds 2 and 3 share the default branch.
                return this.index < this.size;
            case 1:
                return this.index < this.size;
            default:
                return this.index < this.size;
        }
    }

    @Override // java.util.Iterator
    public final Object next() {
        switch (this.kind) {
            case 0:
                // Post-increment pattern: with size 2, the first two calls return elements 0 and
                // 1, and the third throws NoSuchElementException without moving the cursor.
                int i = this.index;
                if (i >= this.size) {
                    throw new NoSuchElementException();
                }
                this.index = i + 1;
                return ((SparseArrayCompat) this.source).valueAt(i);
            case 1:
                int i2 = this.index;
                if (i2 >= this.size) {
                    throw new NoSuchElementException();
                }
                this.index = i2 + 1;
                return ((ByteString2) this.source).byteAt(i2);
            case 3:
                int i4 = this.index;
                if (i4 >= this.size) {
                    throw new NoSuchElementException();
                }
                this.index = i4 + 1;
                return ((Object[]) this.source)[i4];
            default:
                int i3 = this.index;
                if (i3 >= this.size) {
                    throw new NoSuchElementException();
                }
                this.index = i3 + 1;
                // Kind 2 reaches this branch and reads a map value by position.
                return ((SimpleArrayMap) this.source).valueAt(i3);
        }
    }

    @Override // java.util.Iterator
    public final void remove() {
        // Every kind rejects removal, so the iterator never changes its source.
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            case 1:
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }
}
