/*
 * Pair of a name string and a ResourceRef, both stored as given without checks.
 */
package com.garlalio.internal;

public final class NamedReference {
    public final ResourceRef reference;
    public final String name;

    public NamedReference(String str, ResourceRef resourceRef) {
        this.reference = resourceRef;
        this.name = str;
    }
}
