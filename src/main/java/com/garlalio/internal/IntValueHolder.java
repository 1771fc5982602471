/*
 * Boxes a single int in an immutable object.
 */
package com.garlalio.internal;

public final class IntValueHolder {
    public final int value;

    public IntValueHolder(int i) {
        this.value = i;
    }
}
