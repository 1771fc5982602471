/*
 * Three named AEAD variant constants, each instance holding only its name, which toString returns;
 * instances compare by identity because equals is inherited.
 */
package com.garlalio.internal;

public final class AeadVariant {
    public static final AeadVariant COMPRESSED = new AeadVariant("COMPRESSED");
    public static final AeadVariant UNCOMPRESSED = new AeadVariant("UNCOMPRESSED");
    public static final AeadVariant LEGACY_UNCOMPRESSED = new AeadVariant("LEGACY_UNCOMPRESSED");

    public final String name;

    public AeadVariant(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
