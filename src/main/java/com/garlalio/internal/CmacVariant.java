package com.garlalio.internal;

/**
 * Output prefix variants of AES-CMAC parameters, compared by identity. LEGACY tags cover the data
 * followed by one zero byte.
 */
public final class CmacVariant {
    public static final CmacVariant TINK = new CmacVariant("TINK");
    public static final CmacVariant CRUNCHY = new CmacVariant("CRUNCHY");
    public static final CmacVariant LEGACY = new CmacVariant("LEGACY");
    public static final CmacVariant NO_PREFIX = new CmacVariant("NO_PREFIX");

    public final String name;

    public CmacVariant(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        return name;
    }
}
