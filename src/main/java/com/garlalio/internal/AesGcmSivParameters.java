/*
 * Holds AES-GCM-SIV key parameters as an immutable value with equality, hashing and a readable
 * form built from key size and variant.
 */
package com.garlalio.internal;

import java.util.Objects;

/** AES-GCM-SIV key parameters: the key size in bytes (16 or 32) and the output prefix variant. */
public final class AesGcmSivParameters extends AbstractKeyManager {
    public final int keySize;
    public final KeyMaterialType variant;

    public AesGcmSivParameters(int keySize, KeyMaterialType variant) {
        // No range check happens here; AesGcmSivSerialization.checkKeySize enforces 16 or 32 when
        // parsing.
        this.keySize = keySize;
        this.variant = variant;
    }

    @Override
    public final boolean hasIdRequirement() {
        // Any variant other than NO_PREFIX, such as TINK or CRUNCHY, reports that an id is
        // required.
        return this.variant != KeyMaterialType.GCM_SIV_NO_PREFIX;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof AesGcmSivParameters && ((AesGcmSivParameters) o).keySize == keySize
                && ((AesGcmSivParameters) o).variant == variant;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(AesGcmSivParameters.class, keySize, variant);
    }

    @Override
    public final String toString() {
        return "AesGcmSiv Parameters (variant: " + variant + ", " + keySize + "-byte key)";
    }
}
