package com.garlalio.internal;

import java.security.GeneralSecurityException;

/** Builds an AES-CTR-HMAC AEAD key from its parameters, both key materials and an optional id. */
public final class AesCtrHmacKeyBuilder {
    public AesCtrHmacParameters parameters;
    public DetailInfo aesKey;
    public DetailInfo hmacKey;
    public Integer idRequirement;

    /** Key sizes must match the parameters, and an id must be given exactly when they require one. */
    public ConfigHolder2 build() throws GeneralSecurityException {
        if (parameters == null || aesKey == null || hmacKey == null) {
            throw new GeneralSecurityException("Cannot build without parameters and/or key material");
        }
        if (parameters.aesKeySize != ((KeyVariant) aesKey.value).keyBytes.length) {
            throw new GeneralSecurityException("AES key size mismatch");
        }
        if (parameters.hmacKeySize != ((KeyVariant) hmacKey.value).keyBytes.length) {
            throw new GeneralSecurityException("HMAC key size mismatch");
        }
        if (parameters.hasIdRequirement() != (idRequirement != null)) {
            throw new GeneralSecurityException("ID requirement does not match the parameters");
        }
        KeyVariant prefix = parameters.variant == KeyVariant.NO_PREFIX ? KeyVariantFactory.EMPTY_PREFIX
                : parameters.variant == KeyVariant.CRUNCHY ? KeyVariantFactory.legacyPrefix(idRequirement)
                : KeyVariantFactory.tinkPrefix(idRequirement);
        return new ConfigHolder2(parameters, aesKey, hmacKey, prefix, idRequirement);
    }
}
