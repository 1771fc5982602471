package com.garlalio.internal;

/**
 * A value read from or written to the file; only a state of a higher version replaces it.
 */
public final class VersionedState extends CodeHolder {
    public VersionedState(int version) {
        super(version);
    }
}
