/*
 * Holds an AES-GCM parameter pair, the key size and the output variant, as an immutable value with
 * equality, hashing and a readable description. The IV and tag lengths are fixed at 12 and 16
 * bytes, so only the two fields tell instances apart.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class AesGcmParameters extends AbstractKeyManager {
    public final int keySize;
    public final KeyMaterialType variant;

    public AesGcmParameters(int keySize, KeyMaterialType variant) {
        this.keySize = keySize;
        this.variant = variant;
    }

    @Override
    public final boolean hasIdRequirement() {
        // Only GCM_NO_PREFIX keys need no ID; every other variant requires one.
        return this.variant != KeyMaterialType.GCM_NO_PREFIX;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof AesGcmParameters)) {
            return false;
        }
        AesGcmParameters other = (AesGcmParameters) o;
        return other.keySize == this.keySize && other.variant == this.variant;
    }

    @Override
    public final int hashCode() {
        // The constants 12 and 16 are the same for every instance, so equal objects still hash
        // alike.
        return Objects.hash(AesGcmParameters.class, this.keySize, 12, 16, this.variant);
    }

    @Override
    public final String toString() {
        StringBuilder builder = MathUtil.newBuilderWithTwo("AesGcm Parameters (variant: ", String.valueOf(this.variant), ", 12-byte IV, 16-byte tag, and ");
        return MathUtil.appendToBuilder(builder, this.keySize, "-byte key)");
    }
}
