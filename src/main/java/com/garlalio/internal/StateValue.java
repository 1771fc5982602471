package com.garlalio.internal;

/**
 * A data store's cached state. The version orders the states read from or written to the file.
 */
public abstract class StateValue {
    public final int version;

    public StateValue(int version) {
        this.version = version;
    }
}
