/*
 * Yields its one value once, then marks itself exhausted by storing a shared sentinel object.
 */
package com.garlalio.internal;

import java.util.NoSuchElementException;

public final class SingletonIterator2 extends ElementIterator {
    /**
     * Compared by identity, so any other value, null included, is yielded once. After that, next
     * throws NoSuchElementException.
     */
    public static final Object SENTINEL = new Object();
    public Object value;

    public SingletonIterator2(Object value) {
        super(3);
        this.value = value;
    }

    @Override
    public final boolean hasNext() {
        return this.value != SENTINEL;
    }

    @Override
    public final Object next() {
        Object result = this.value;
        Object object = SENTINEL;
        if (result == object) {
            throw new NoSuchElementException();
        }
        this.value = object;
        return result;
    }
}
