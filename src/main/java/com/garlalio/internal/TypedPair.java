/*
 * Immutable pair holding a FirstType value and a SecondType value.
 */
package com.garlalio.internal;

public final class TypedPair {
    public final SecondType second;
    public final FirstType first;

    public TypedPair(FirstType first, SecondType second) {
        this.second = second;
        this.first = first;
    }
}
