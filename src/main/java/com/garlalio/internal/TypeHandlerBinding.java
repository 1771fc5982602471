/*
 * Immutable pairing of a Class with a PrimitiveFactory, both set once in the constructor.
 */
package com.garlalio.internal;

public final class TypeHandlerBinding {
    public final PrimitiveFactory handler;
    public final Class<?> type;

    public TypeHandlerBinding(Class<?> cls, PrimitiveFactory handler) {
        this.handler = handler;
        this.type = cls;
    }
}
