/*
 * Immutable description of an AES-CMAC key. The constructor stores the sizes as given, and
 * equality and hashing cover all three fields, so two instances built from the same values are
 * interchangeable as map keys.
 */
package com.garlalio.internal;

import java.util.Objects;

/** AES-CMAC parameters: key size (16 or 32 bytes), tag size (10 to 16 bytes) and variant. */
public final class AesCmacParameters extends KeyFormat {
    public final int keySize;
    public final int tagSize;
    public final CmacVariant variant;

    public AesCmacParameters(int keySize, int tagSize, CmacVariant variant) {
        this.keySize = keySize;
        this.tagSize = tagSize;
        this.variant = variant;
    }

    @Override
    public final boolean hasIdRequirement() {
        // Every variant other than NO_PREFIX requires a key id.
        return this.variant != CmacVariant.NO_PREFIX;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof AesCmacParameters)) {
            return false;
        }
        AesCmacParameters other = (AesCmacParameters) o;
        return other.keySize == keySize && other.tagSize == tagSize && other.variant == variant;
    }

    @Override
    public final int hashCode() {
        // The class object is hashed along with the fields, so the hash is not just that of the
        // three values.
        return Objects.hash(AesCmacParameters.class, keySize, tagSize, variant);
    }

    @Override
    public final String toString() {
        return "AES-CMAC Parameters (variant: " + variant + ", " + tagSize + "-byte tags, and " + keySize + "-byte key)";
    }
}
