/*
 * Holds the settings for an AES-EAX key: key size, IV size and a KeyVariant, with a tag length
 * fixed at 16 bytes. Two instances are equal when all three fields match, and the hash mixes the
 * class, the fields and the constant tag length.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class AesEaxParameters extends AbstractKeyManager {
    public final int keySize;
    public final int ivSize;
    public final KeyVariant variant;

    public AesEaxParameters(int keySize, int ivSize, KeyVariant variant) {
        this.keySize = keySize;
        this.ivSize = ivSize;
        this.variant = variant;
    }

    @Override
    public final boolean hasIdRequirement() {
        // Any variant other than NO_PREFIX means a prefix.
        return this.variant != KeyVariant.NO_PREFIX;
    }

    @Override
    public final boolean equals(Object paramObject) {
        // The tag length is not compared because every instance has the same 16-byte tag.
        if (paramObject instanceof AesEaxParameters) {
            AesEaxParameters aesEaxParameters = (AesEaxParameters) paramObject;
            return (aesEaxParameters.keySize == this.keySize &&
                    aesEaxParameters.ivSize == this.ivSize &&
                    aesEaxParameters.variant == this.variant);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The constant 16 is the fixed tag length; it is included so the hash reflects the full
        // parameter set while staying consistent with equals.
        return Objects.hash(AesEaxParameters.class, this.keySize, this.ivSize, 16, this.variant);
    }

    @Override
    public final String toString() {
        // Builds text from the variant, the IV size, the fixed 16-byte tag and the key size, with
        // the MathUtil helpers doing the appends.
        StringBuilder stringBuilder = MathUtil.newBuilderWithTwo("AesEax Parameters (variant: ", String.valueOf(this.variant), ", ").append(this.ivSize).append("-byte IV, 16-byte tag, and ");
        return MathUtil.appendToBuilder(stringBuilder, this.keySize, "-byte key)");
    }
}
