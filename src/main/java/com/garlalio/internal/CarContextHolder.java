package com.garlalio.internal;

/**
 * Holds the ViewComponent it was built for. The reference is fixed at construction.
 */
public final class CarContextHolder {
    public final ViewComponent owner;

    public CarContextHolder(ViewComponent owner) {
        this.owner = owner;
    }
}
