package com.garlalio.internal;

import java.nio.charset.StandardCharsets;

/** HPKE (RFC 9180) identifiers and labels for the base mode. */
public final class HpkeConstants {
    public static final byte[] KEM_P256_ID = {0x00, 0x10};
    public static final byte[] KEM_P384_ID = {0x00, 0x11};
    public static final byte[] KEM_P521_ID = {0x00, 0x12};
    /** DHKEM(X25519, HKDF-SHA256). */
    public static final byte[] KEM_ID = {0x00, 0x20};
    public static final byte[] DEFAULT_KEM_ID = KEM_ID;
    /** HKDF-SHA256, the only KDF the X25519 KEM uses. */
    public static final byte[] EXPECTED_KDF_ID = HpkeIds.HKDF_SHA256;
    /** Starts the HPKE suite id: "HPKE" || kem_id || kdf_id || aead_id. */
    public static final byte[] MODE_PREFIX = "HPKE".getBytes(StandardCharsets.US_ASCII);
    /** Starts the KEM suite id: "KEM" || kem_id. */
    public static final byte[] KEM_PREFIX = "KEM".getBytes(StandardCharsets.US_ASCII);
    /** Label prefix of LabeledExtract and LabeledExpand. */
    public static final byte[] SUITE_PREFIX = "HPKE-v1".getBytes(StandardCharsets.US_ASCII);
    /** The base mode byte that starts the key schedule context. */
    public static final byte[] HASH_PREFIX = {0x00};
    /** The empty salt (and empty pre-shared key) of the base mode. */
    public static final byte[] EMPTY_PSK = new byte[0];

    private HpkeConstants() {
    }

    /** value as a big-endian integer of length bytes (I2OSP). */
    public static byte[] kemLabel(int length, int value) {
        byte[] out = new byte[length];
        for (int i = length - 1; i >= 0; i--, value >>>= 8) {
            out[i] = (byte) value;
        }
        return out;
    }

    public static byte[] kemIdOf(HpkeKemAlgorithm kem) {
        return kemLabel(2, kem.id);
    }
}
