/*
 * Immutable pair of a name and a key type factory. The constructor takes the name first.
 */
package com.garlalio.internal;

public final class NamedDescriptor {
    public final KeyTypeFactory descriptor;
    public final String name;

    public NamedDescriptor(String name, KeyTypeFactory descriptor) {
        this.descriptor = descriptor;
        this.name = name;
    }
}
