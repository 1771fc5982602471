/*
 * Immutable HMAC parameters whose equality and hash cover all four fields. A key id is needed for
 * every variant except NO_PREFIX.
 */
package com.garlalio.internal;

import java.util.Objects;

/** HMAC parameters: key size in bytes, tag size in bytes, hash function and variant. */
public final class KeysetDescriptor extends KeyFormat {
    public final int keySize;
    public final int tagSize;
    public final HashAlgorithm2 hashType;
    public final HmacVariant variant;

    public KeysetDescriptor(int keySize, int tagSize, HashAlgorithm2 hashType, HmacVariant variant) {
        this.keySize = keySize;
        this.tagSize = tagSize;
        this.hashType = hashType;
        this.variant = variant;
    }

    @Override
    public final boolean hasIdRequirement() {
        return this.variant != HmacVariant.NO_PREFIX;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof KeysetDescriptor)) {
            return false;
        }
        KeysetDescriptor other = (KeysetDescriptor) o;
        // hashType and variant are compared by identity, so two descriptors are equal only if they
        // hold the same constant objects.
        return other.keySize == keySize && other.tagSize == tagSize && other.hashType == hashType
                && other.variant == variant;
    }

    @Override
    public final int hashCode() {
        // The class object is mixed into the hash, matching equals, which accepts only
        // KeysetDescriptor instances.
        return Objects.hash(KeysetDescriptor.class, keySize, tagSize, hashType, variant);
    }

    @Override
    public final String toString() {
        return "HMAC Parameters (variant: " + variant + ", hashType: " + hashType + ", " + tagSize
                + "-byte tags, and " + keySize + "-byte key)";
    }
}
