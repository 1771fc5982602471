package com.garlalio.internal;

/**
 * A value read from or written to the file; a later version replaces it.
 */
public final class VersionedState extends StateValue {
    public VersionedState(int version) {
        super(version);
    }
}
