/*
 * Value key pairing an annotation class with a type; ofType pairs a type with MarkerAnnotation,
 * and such keys print as just the type name.
 */
package com.garlalio.internal;

public final class TypeKey {
    public final Class annotation;
    public final Class type;

    public TypeKey(Class annotation, Class type) {
        this.annotation = annotation;
        this.type = type;
    }

    public static TypeKey ofType(Class type) {
        return new TypeKey(MarkerAnnotation.class, type);
    }

    @Override
    public final boolean equals(Object obj) {
        // Requires the exact TypeKey class, so subclass instances are never equal, then compares
        // both classes.
        return this == obj || ((obj != null && TypeKey.class == obj.getClass())
                && this.type.equals(((TypeKey) obj).type) && this.annotation.equals(((TypeKey) obj).annotation));
    }

    @Override
    public final int hashCode() {
        // Example: annotation hash a and type hash t give a + 31 × t, which may overflow and wrap
        // like any int arithmetic.
        return this.annotation.hashCode() + (this.type.hashCode() * 31);
    }

    @Override
    public final String toString() {
        if (this.annotation == MarkerAnnotation.class) {
            return this.type.getName();
        }
        // Non-default annotations print as "@" plus the annotation name, a space and the type
        // name.
        return "@" + this.annotation.getName() + " " + this.type.getName();
    }
}
