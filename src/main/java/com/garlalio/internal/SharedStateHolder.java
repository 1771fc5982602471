package com.garlalio.internal;

/**
 * Holds one ProtoMessage; the reference is final and set only here.
 */
public final class SharedStateHolder {
    public final ProtoMessage delegate;

    static {
        // Touch the shared state so it is initialized together with this class
        EmptyMapHolder instance = EmptyMapHolder.INSTANCE;
        int level = ProtoDefaults.defaultLimit;
    }

    public SharedStateHolder(final ProtoMessage delegate) {
        this.delegate = delegate;
    }
}
