package com.garlalio.internal;

/**
 * A state object kept in a static field (FutureHolder.sharedState); kind tells which one. Nothing
 * in the app reads it.
 */
public final class SharedState {
    public final int kind;

    public SharedState(int kind) {
        this.kind = kind;
    }
}
