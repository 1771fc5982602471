package com.garlalio.internal;

import com.google.firebase.inject.Provider;

/** A provider set at most once; delegate stays EMPTY until then. */
public final class ProviderSlot {
    public static final Provider EMPTY = () -> null;

    public ErrorThrower handler;
    public volatile Provider delegate;

    public ProviderSlot(ErrorThrower handler, Provider delegate) {
        this.handler = handler;
        this.delegate = delegate;
    }
}
