package com.garlalio.internal;

import java.util.Iterator;

/**
 * Immutable set holding exactly one element; its size is always 1.
 */
public final class SingletonSet2 extends ImmutableSetBase {
    public final transient Object elem;

    public SingletonSet2(Object object) {
        super(1);
        elem = object;
    }

    @Override
    public int copyInto(Object[] destination) {
        // The destination needs room at index 0; the return value is the count written.
        destination[0] = this.elem;
        return 1;
    }

    @Override
    public boolean contains(Object candidate) {
        return this.elem.equals(candidate);
    }

    @Override
    public ElementIterator elementIterator() {
        return new SingletonIterator2(this.elem);
    }

    @Override
    public int hashCode() {
        // Equals the element's hash, matching the set rule that a set's hash is the sum of its
        // elements' hashes.
        return this.elem.hashCode();
    }

    @Override
    public ImmutableList compact() {
        Object[] buffer = new Object[1];
        buffer[0] = this.elem;
        int index = 0;

        while (index < 1) {
            ImmutableListIterator list = ImmutableList.EMPTY_ITERATOR;

            // A null element fails here with the message "at index 0".
            if (buffer[index] == null) {
                String message = MathUtil.appendInt(index, "at index ");
                ErrorThrower.throwNullPointer(message);
                return null;
            }

            index++;
        }

        return ImmutableList.fromArray(1, buffer);
    }

    @Override
    public Iterator iterator() {
        return new SingletonIterator2(this.elem);
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public String toString() {
        String elementString = this.elem.toString();
        // For example, element "a" gives "[a]".
        return MathUtil.concatAll("[", elementString, "]");
    }
}
