/*
 * Names the HPKE key derivation functions, and pairs each with its HPKE identifier through the
 * KemAlgorithm base.
 */
package com.garlalio.internal;

public final class HpkeKdfAlgorithm extends KemAlgorithm {
    /** The int is the HPKE KDF identifier (RFC 9180, section 7.2). */
    public static final HpkeKdfAlgorithm HKDF_SHA256 = new HpkeKdfAlgorithm("HKDF_SHA256", 1);
    public static final HpkeKdfAlgorithm HKDF_SHA384 = new HpkeKdfAlgorithm("HKDF_SHA384", 2);
    /**
     * HpkeHybridEncrypt chooses HmacSHA512 for this one, and HmacSHA256 for any KDF it does not
     * name.
     */
    public static final HpkeKdfAlgorithm HKDF_SHA512 = new HpkeKdfAlgorithm("HKDF_SHA512", 3);

    public HpkeKdfAlgorithm(String str, int i) {
        super(str, i);
    }
}
