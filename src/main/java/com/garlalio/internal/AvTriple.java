/*
 * Holds the first three TripleElement entries of an array as named final fields.
 */
package com.garlalio.internal;

public final class AvTriple {
    public final TripleElement first;
    public final TripleElement second;
    public final TripleElement third;

    /**
     * Needs at least three elements; a shorter array throws ArrayIndexOutOfBoundsException, and
     * extra entries are ignored.
     */
    public AvTriple(TripleElement[] elements) {
        this.first = elements[0];
        this.second = elements[1];
        this.third = elements[2];
    }
}
