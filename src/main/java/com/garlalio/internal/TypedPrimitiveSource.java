package com.garlalio.internal;

/** Gives the primitive of the given class for the keyset that the dispatcher holds. */
public interface TypedPrimitiveSource {
    Object getPrimitive(Dispatcher dispatcher, Class primitiveClass);
}
