package com.garlalio.internal;

/**
 * A key type by its type URL: the primitive class its keys make and the kind of key material
 * they hold (3 symmetric, 4 asymmetric private, 5 asymmetric public, 6 remote).
 */
public final class KeyTypeDescriptor {
    public final String typeUrl;
    public final Class primitiveClass;
    public final int keyMaterialType;

    public KeyTypeDescriptor(String typeUrl, Class primitiveClass, int keyMaterialType) {
        this.typeUrl = typeUrl;
        this.primitiveClass = primitiveClass;
        this.keyMaterialType = keyMaterialType;
    }
}
