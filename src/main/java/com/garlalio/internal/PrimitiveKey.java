/*
 * Value key for a registry: two keys are equal only when both classes match. The hash is
 * keyClass's hash times 31 plus primitiveClass's, and toString names both classes by simple name.
 */
package com.garlalio.internal;

/** The (key class, primitive class) pair that primitive constructors are registered under. */
public final class PrimitiveKey {
    public final Class keyClass;
    public final Class primitiveClass;

    public PrimitiveKey(Class keyClass, Class primitiveClass) {
        this.keyClass = keyClass;
        this.primitiveClass = primitiveClass;
    }

    @Override
    public final boolean equals(Object o) {
        // The instanceof test makes null and every other type unequal, before any field is read.
        return o instanceof PrimitiveKey && ((PrimitiveKey) o).keyClass.equals(keyClass)
                && ((PrimitiveKey) o).primitiveClass.equals(primitiveClass);
    }

    @Override
    public final int hashCode() {
        return keyClass.hashCode() * 31 + primitiveClass.hashCode();
    }

    @Override
    public final String toString() {
        return keyClass.getSimpleName() + " with primitive type " + primitiveClass.getSimpleName();
    }
}
