package com.garlalio.internal;

public final class TypedFactory {
    public final Class type;
    public final InstanceFactory factory;

    public TypedFactory(Class type, InstanceFactory factory) {
        this.type = type;
        this.factory = factory;
    }
}
