/*
 * Value object pairing a key size with an output-prefix variant. Equality and hashing use both
 * fields, and fromOutputPrefix maps proto prefix types onto the variants.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.util.Objects;

/** AES-SIV key parameters: the key size in bytes (32, 48 or 64) and the output prefix variant. */
public final class AesSivParameters extends AbstractKeyManager {
    public final int keySize;
    public final KeyMaterialType variant;

    public AesSivParameters(int keySize, KeyMaterialType variant) {
        this.keySize = keySize;
        this.variant = variant;
    }

    /** LEGACY keys parse as CRUNCHY: both put the legacy prefix in front. */
    public static KeyMaterialType fromOutputPrefix(OutputPrefixType prefix) throws GeneralSecurityException {
        // A prefix other than the four handled, null included, falls through to the exception.
        if (prefix == OutputPrefixType.TINK) {
            return KeyMaterialType.SIV_TINK;
        }
        if (prefix == OutputPrefixType.CRUNCHY || prefix == OutputPrefixType.LEGACY) {
            return KeyMaterialType.SIV_CRUNCHY;
        }
        if (prefix == OutputPrefixType.RAW) {
            return KeyMaterialType.SIV_NO_PREFIX;
        }
        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefix);
    }

    @Override
    public final boolean hasIdRequirement() {
        // The TINK and CRUNCHY variants put an id-bearing prefix in front, so they need a key id.
        // Only the no-prefix variant does not.
        return this.variant != KeyMaterialType.SIV_NO_PREFIX;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof AesSivParameters && ((AesSivParameters) o).keySize == keySize
                && ((AesSivParameters) o).variant == variant;
    }

    @Override
    public final int hashCode() {
        // Hashing the class with both fields stays consistent with equals, which also requires the
        // same class.
        return Objects.hash(AesSivParameters.class, keySize, variant);
    }

    @Override
    public final String toString() {
        return "AesSiv Parameters (variant: " + variant + ", " + keySize + "-byte key)";
    }
}
