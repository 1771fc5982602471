/*
 * Represents an inclusive run of chars stepped by 1, iterated by CharRangeIterator and printed as
 * start..end, such as "a..c". Any span whose start is above its end is empty.
 */
package com.garlalio.internal;

import java.util.Iterator;

public final class CharSpan implements Iterable {
    public final char end;

    public final char start;

    public final int step = 1;

    static {
        new CharSpan((char) 1, (char) 0);
    }

    public CharSpan(char start, char end) {
        this.start = start;
        this.end = (char) KeyUtils.getProgressionLastElement(start, end, 1);
    }

    @Override
    public final boolean equals(Object other) {
        boolean result;
        // All empty spans are equal whatever their bounds, so (char) 5..(char) 2 equals 'z'..'a';
        // non-empty spans must match on both start and end.
        if (other instanceof CharSpan) {
            // two empty spans are equal
            if (this.start > this.end) {
                if (((CharSpan) other).start > ((CharSpan) other).end) {
                    return true;
                }
            }
            {
                char thatStart = ((CharSpan) other).start;
                if (this.start == thatStart) {
                    char thatEnd = ((CharSpan) other).end;
                    if (this.end == thatEnd) {
                        result = true;
                        return result;
                    }
                }
            }
        }
        result = false;
        return result;
    }

    @Override
    public final int hashCode() {
        char c;
        int result;
        // A non-empty span hashes to start * 31 + end, so 'a'..'c' gives 97 * 31 + 99 = 3106;
        // every empty span returns -1, which keeps hashCode consistent with equals.
        if (((this.start < this.end) || (this.start == this.end))) {
            c = this.end;
            char startChar = this.start;
            result = c + (startChar * 31);
        } else {
            result = -1;
        }
        return result;
    }

    @Override
    public final Iterator iterator() {
        return new CharRangeIterator(this.start, this.end, this.step);
    }

    @Override
    public final String toString() {
        return this.start + ".." + this.end;
    }
}
