/*
 * Immutable description of an AES-CTR-HMAC AEAD key. The constructor copies the values without
 * checking them; the range checks are done in AesCtrHmacParametersBuilder.build before it calls
 * this constructor. Equality covers all six fields, so parameters built twice with the same
 * settings compare equal and hash alike.
 */
package com.garlalio.internal;

import java.util.Objects;

/**
 * AES-CTR-HMAC AEAD key parameters: AES and HMAC key sizes, IV and tag sizes in bytes, the HMAC
 * hash and the output variant.
 */
public final class AesCtrHmacParameters extends AbstractKeyManager {
    public final int aesKeySize;
    public final int hmacKeySize;
    public final int ivSize;
    public final int tagSize;
    public final HashAlgorithm hashType;
    public final KeyVariant variant;

    public AesCtrHmacParameters(int aesKeySize, int hmacKeySize, int ivSize, int tagSize,
            HashAlgorithm hashType, KeyVariant variant) {
        this.aesKeySize = aesKeySize;
        this.hmacKeySize = hmacKeySize;
        this.ivSize = ivSize;
        this.tagSize = tagSize;
        this.hashType = hashType;
        this.variant = variant;
    }

    @Override
    public boolean hasIdRequirement() {
        // Any variant except NO_PREFIX needs an id. AesCtrHmacKeyBuilder relies on this to demand
        // an id exactly in those cases and to refuse one otherwise.
        return this.variant != KeyVariant.NO_PREFIX;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AesCtrHmacParameters)) {
            return false;
        }
        AesCtrHmacParameters p = (AesCtrHmacParameters) o;
        // hashType and variant are compared by reference, which holds because both are shared
        // constants.
        return p.aesKeySize == aesKeySize && p.hmacKeySize == hmacKeySize && p.ivSize == ivSize
                && p.tagSize == tagSize && p.hashType == hashType && p.variant == variant;
    }

    @Override
    public int hashCode() {
        // The class object is mixed into the hash along with the six fields.
        return Objects.hash(AesCtrHmacParameters.class, aesKeySize, hmacKeySize, ivSize, tagSize, hashType, variant);
    }

    @Override
    public String toString() {
        return "AesCtrHmac Parameters (variant: " + variant + ", hashType: " + hashType + ", " + ivSize
                + "-byte IV, " + tagSize + "-byte tag, " + aesKeySize + "-byte AES key, " + hmacKeySize
                + "-byte HMAC key)";
    }
}
