package com.garlalio.internal;

/**
 * A read that failed; the next read result replaces it.
 */
public final class PendingState extends StateValue {
    public PendingState(int version) {
        super(version);
    }
}
