package com.garlalio.internal;

public final class WrapperHolder {
    public final CredentialData wrapped;

    public WrapperHolder(CredentialData wrappedItem) {
        this.wrapped = wrappedItem;
    }
}
