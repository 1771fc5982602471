package com.garlalio.internal;

public final class WrapperHolder {
    public final WrappedItem wrapped;

    public WrapperHolder(WrappedItem wrappedItem) {
        this.wrapped = wrappedItem;
    }
}
