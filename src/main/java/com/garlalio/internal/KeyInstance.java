/*
 * Key that pairs AES-CMAC PRF parameters with key data. create accepts the pair only when the key
 * byte length equals the parameters' key size.
 */
package com.garlalio.internal;

public final class KeyInstance extends ObjectEquality {
    public final AesCmacPrfParameters keyFormat;
    public final DetailInfo keyData;

    public KeyInstance(AesCmacPrfParameters keyFormat, DetailInfo keyData) {
        super(0);
        this.keyFormat = keyFormat;
        this.keyData = keyData;
    }

    public static KeyInstance create(AesCmacPrfParameters keyFormat, DetailInfo keyData) {
        if (keyFormat.keySize == ((KeyVariant) keyData.value).keyBytes.length) {
            return new KeyInstance(keyFormat, keyData);
        }
        // On a mismatch, for example a key size of 32 with 16 key bytes, no instance is built and
        // the security error path is taken.
        ErrorThrower.throwSecurityError("Key size mismatch");
        return null;
    }

    @Override
    public final Source getKeyFormat() {
        return this.keyFormat;
    }

    @Override
    public final Integer getIdRequirement() {
        return null;
    }
}
