package com.garlalio.internal;

/** One of the three elements that an {@link AvTriple} holds. */
public interface TripleElement {
}
