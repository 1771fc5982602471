package com.garlalio.internal;

/**
 * Output prefixes: none for raw keys; for the others a 5-byte start, a version byte (1 for TINK,
 * 0 for LEGACY and CRUNCHY) and then the key id, big-endian.
 */
public abstract class KeyVariantFactory {
    public static final KeyVariant EMPTY_PREFIX = KeyVariant.of(new byte[0]);

    public static KeyVariant tinkPrefix(Integer id) {
        return prefix(1, id);
    }

    public static KeyVariant legacyPrefix(Integer id) {
        return prefix(0, id);
    }

    private static KeyVariant prefix(int version, int id) {
        return KeyVariant.of(new byte[] {(byte) version, (byte) (id >>> 24), (byte) (id >>> 16), (byte) (id >>> 8), (byte) id});
    }
}
