/*
 * Names the AEADs an HPKE key can use, and pairs each name with its HPKE identifier through the
 * KemAlgorithm base. The constants are compared by identity elsewhere.
 */
package com.garlalio.internal;

public final class HpkeAeadAlgorithm extends KemAlgorithm {
    /** The int is the HPKE AEAD identifier (RFC 9180, section 7.3); 0xFFFF is export-only. */
    public static final HpkeAeadAlgorithm AES_128_GCM = new HpkeAeadAlgorithm("AES_128_GCM", 1);
    public static final HpkeAeadAlgorithm AES_256_GCM = new HpkeAeadAlgorithm("AES_256_GCM", 2);
    public static final HpkeAeadAlgorithm CHACHA20_POLY1305 = new HpkeAeadAlgorithm("CHACHA20_POLY1305", 3);
    /**
     * Its name string is EXPORT_ONLY. It is none of the ChaCha or AES-GCM constants, so
     * HpkeHybridEncrypt throws for it.
     */
    public static final HpkeAeadAlgorithm OTHER_AEAD = new HpkeAeadAlgorithm("EXPORT_ONLY", 0xFFFF);

    public HpkeAeadAlgorithm(String str, int i) {
        super(str, i);
    }
}
