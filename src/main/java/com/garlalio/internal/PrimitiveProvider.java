package com.garlalio.internal;

/** Serves the object registered for a class, or null when there is none. */
public interface PrimitiveProvider {
    Object getPrimitiveForClass(Class primitiveClass);
}
