package com.garlalio.internal;

/**
 * The store was closed or its scope cancelled; no later state replaces this one.
 */
public final class FixedState extends StateValue {
    public FixedState() {
        super(Integer.MAX_VALUE);
    }
}
