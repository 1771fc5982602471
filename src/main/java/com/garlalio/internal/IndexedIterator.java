/*
 * Walks a SimpleArrayMap's keys (kind 0) or values (kind 1), or an ArraySet's elements (kind 2),
 * by index from 0 up to a size recorded at construction. remove deletes the element last returned
 * by next and lowers both position and size, so the element that shifts into that slot is returned
 * next.
 */
package com.garlalio.internal;

import androidx.collection.ArraySet;
import androidx.collection.SimpleArrayMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IndexedIterator implements Iterator {
    public boolean canRemove;
    public int kind;
    public int position;
    public int size;
    public Object source;

    public IndexedIterator(ArraySet source) {
        this(source.size());
        this.kind = 2;
        this.source = source;
    }

    /**
     * Leaves kind at 0 and source null, so callers must set kind and source before calling next.
     */
    public IndexedIterator(int size) {
        this.size = size;
    }

    public IndexedIterator(SimpleArrayMap s, int i) {
        this(s.size());
        this.kind = i;
        switch (i) {
            case 1:
                this.source = s;
                return;
            default:
                this.source = s;
                return;
        }
    }

    @Override
    public final boolean hasNext() {
        return position < this.size;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int position = this.position;
        Object value;
        switch (kind) {
            case 0:
                value = ((SimpleArrayMap) source).keyAt(position);
                break;
            case 1:
                value = ((SimpleArrayMap) source).valueAt(position);
                break;
            default:
                value = ((ArraySet) source).valueAt(position);
                break;
        }
        this.position++;
        canRemove = true;
        return value;
    }

    @Override
    public final void remove() {
        // Example: with size 3, one next leaves position 1; remove deletes index 0 and sets
        // position 0 and size 2. A second remove without a next in between goes to
        // throwIllegalState instead.
        if (canRemove) {
            int i = position - 1;
            position = i;
            switch (kind) {
                case 0:
                    ((SimpleArrayMap) source).removeAt(i);
                    break;
                case 1:
                    ((SimpleArrayMap) source).removeAt(i);
                    break;
                default:
                    ((ArraySet) source).removeAt(i);
                    break;
            }
            this.size--;
            this.canRemove = false;
            return;
        }
        ErrorThrower.throwIllegalState("Call next() before removing an element.");
    }
}
