/*
 * Identity-compared constants naming key material kinds and the output prefix variants of the
 * AES-GCM, AES-GCM-SIV and AES-SIV parameters. Only the name string is kept, and toString returns
 * it.
 */
package com.garlalio.internal;

/**
 * Kinds of key material, and the variants of AES-GCM, AES-GCM-SIV and AES-SIV parameters. Constants are
 * compared by identity.
 */
public final class KeyMaterialType {
    public static final KeyMaterialType SYMMETRIC = new KeyMaterialType("SYMMETRIC");
    public static final KeyMaterialType ASYMMETRIC_PRIVATE = new KeyMaterialType("ASYMMETRIC_PRIVATE");
    public static final KeyMaterialType REMOTE = new KeyMaterialType("REMOTE");
    /**
     * The GCM, GCM-SIV and SIV variants share the names TINK, CRUNCHY and NO_PREFIX, yet each is
     * its own instance. Because equals is not overridden, GCM_TINK and SIV_TINK print alike but
     * are never equal.
     */
    public static final KeyMaterialType GCM_TINK = new KeyMaterialType("TINK");
    public static final KeyMaterialType GCM_CRUNCHY = new KeyMaterialType("CRUNCHY");
    public static final KeyMaterialType GCM_NO_PREFIX = new KeyMaterialType("NO_PREFIX");
    public static final KeyMaterialType GCM_SIV_TINK = new KeyMaterialType("TINK");
    public static final KeyMaterialType GCM_SIV_CRUNCHY = new KeyMaterialType("CRUNCHY");
    public static final KeyMaterialType GCM_SIV_NO_PREFIX = new KeyMaterialType("NO_PREFIX");
    public static final KeyMaterialType SIV_TINK = new KeyMaterialType("TINK");
    public static final KeyMaterialType SIV_CRUNCHY = new KeyMaterialType("CRUNCHY");
    public static final KeyMaterialType SIV_NO_PREFIX = new KeyMaterialType("NO_PREFIX");

    public final String name;

    public KeyMaterialType(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        return name;
    }
}
