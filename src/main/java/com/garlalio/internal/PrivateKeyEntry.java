package com.garlalio.internal;

/** Serializer of one parameters class: the class and the function that serializes its values. */
public final class PrivateKeyEntry {
    public final Class<?> type;
    public final PrimitiveProvider2 serializer;

    public PrivateKeyEntry(Class<?> cls, PrimitiveProvider2 serializer) {
        this.type = cls;
        this.serializer = serializer;
    }
}
