/*
 * Walks chars from first toward last by step and returns each as a boxed Character, clearing
 * hasNext once it returns the value equal to finalElement.
 */
package com.garlalio.internal;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Iterates the chars first, first + step, ... up to last, which the span has aligned to the step. */
public final class CharRangeIterator implements Iterator {
    private final int step;
    private final int finalElement;
    private boolean hasNext;
    private int next;

    public CharRangeIterator(char first, char last, int step) {
        this.step = step;
        this.finalElement = last;
        // The range is empty when the step's direction disagrees, for example first 'c', last 'a',
        // step 1.
        this.hasNext = step > 0 ? first <= last : first >= last;
        // When empty, next is set to last, so a call to next() meets finalElement with hasNext
        // false and throws.
        this.next = this.hasNext ? first : last;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public Object next() {
        int value = this.next;
        if (value == this.finalElement) {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }
            this.hasNext = false;
        } else {
            this.next += this.step;
        }
        return (char) value;
    }
}
