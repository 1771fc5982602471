/*
 * Immutable holder pairing a Class with a ValueTransformer; both fields are set once.
 */
package com.garlalio.internal;

public final class TypedFactory {
    public final Class type;
    public final ValueTransformer factory;

    public TypedFactory(Class type, ValueTransformer factory) {
        this.type = type;
        this.factory = factory;
    }
}
