/*
 * States ordered from DESTROYED to RESUMED; isAtLeast compares declaration order, so
 * RESUMED.isAtLeast(STARTED) is true and reordering constants changes results.
 */
package com.garlalio.internal;

public enum LifecycleState {
    DESTROYED,
    INITIALIZED,
    CREATED,
    STARTED,
    RESUMED;

    public final boolean isAtLeast(LifecycleState lifecycleState) {
        return compareTo(lifecycleState) >= 0;
    }
}
