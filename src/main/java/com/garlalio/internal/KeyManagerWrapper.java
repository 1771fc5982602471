package com.garlalio.internal;

/** Makes primitives of one class from keys of one class, through converter. */
public final class KeyManagerWrapper {
    public final KeyConverter converter;
    public final Class keyClass;
    public final Class primitiveClass;

    public KeyManagerWrapper(KeyConverter converter, Class keyClass, Class primitiveClass) {
        this.converter = converter;
        this.keyClass = keyClass;
        this.primitiveClass = primitiveClass;
    }
}
