/*
 * Wraps a single immutable int value in an object.
 */
package com.garlalio.internal;

public final class ValueHolder2 {
    public final int value;
    public ValueHolder2(final int value) {
        this.value = value;
    }
}
