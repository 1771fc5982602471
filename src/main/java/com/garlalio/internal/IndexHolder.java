/*
 * Wraps a single immutable int value in an object.
 */
package com.garlalio.internal;

public final class IndexHolder {
    public final int value;
    public IndexHolder(final int value) {
        this.value = value;
    }
}
