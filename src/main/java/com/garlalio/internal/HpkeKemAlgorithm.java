/*
 * Named KEM choices for HPKE, each pairing a display name with the numeric KEM identifier handed
 * to KemAlgorithm; the five constants cover P-256, P-384, P-521, X25519 and X-Wing.
 */
package com.garlalio.internal;

public final class HpkeKemAlgorithm extends KemAlgorithm {
    public static final HpkeKemAlgorithm P256_KEM = new HpkeKemAlgorithm("DHKEM_P256_HKDF_SHA256", 16);
    public static final HpkeKemAlgorithm P384_KEM = new HpkeKemAlgorithm("DHKEM_P384_HKDF_SHA384", 17);
    public static final HpkeKemAlgorithm P521_KEM = new HpkeKemAlgorithm("DHKEM_P521_HKDF_SHA512", 18);
    public static final HpkeKemAlgorithm X25519_KEM = new HpkeKemAlgorithm("DHKEM_X25519_HKDF_SHA256", 32);
    public static final HpkeKemAlgorithm XWING_KEM = new HpkeKemAlgorithm("XWING", 25722);

    public HpkeKemAlgorithm(String str, int i) {
        super(str, i);
    }
}
