/*
 * Keeps the Fragment passed at construction in a final field named owner.
 */
package com.garlalio.internal;

public final class CarContextHolder {
    public final androidx.fragment.app.Fragment owner;

    public CarContextHolder(androidx.fragment.app.Fragment owner) {
        this.owner = owner;
    }
}
