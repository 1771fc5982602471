/*
 * Holds an AEAD key that lives in a remote service. create checks that the id requirement fits the
 * parameters' variant, then fixes the output prefix that goes with it.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;

/** A key held by a remote key management service: only its URI, in the parameters, and an id. */
public final class LegacyKmsAeadKey extends ObjectEquality {
    public final LegacyKmsAeadParameters parameters;
    public final KeyVariant outputPrefix;
    public final Integer idRequirement;

    /**
     * Private, so every instance has passed the variant checks in create.
     */
    private LegacyKmsAeadKey(LegacyKmsAeadParameters parameters, KeyVariant outputPrefix, Integer idRequirement) {
        super(0);
        this.parameters = parameters;
        this.outputPrefix = outputPrefix;
        this.idRequirement = idRequirement;
    }

    public static LegacyKmsAeadKey create(LegacyKmsAeadParameters parameters, Integer idRequirement) throws GeneralSecurityException {
        KeyVariant outputPrefix;
        // TINK needs an id and derives its prefix from it, NO_PREFIX must have no id and gets the
        // empty prefix, and any other variant is refused.
        if (parameters.variant == KeyVariant.TINK) {
            if (idRequirement == null) {
                throw new GeneralSecurityException("For given Variant TINK the value of idRequirement must be non-null");
            }
            outputPrefix = KeyVariantFactory.tinkPrefix(idRequirement);
        } else if (parameters.variant == KeyVariant.NO_PREFIX) {
            if (idRequirement != null) {
                throw new GeneralSecurityException("For given Variant NO_PREFIX the value of idRequirement must be null");
            }
            outputPrefix = KeyVariantFactory.EMPTY_PREFIX;
        } else {
            throw new GeneralSecurityException("Unknown Variant: " + parameters.variant);
        }
        return new LegacyKmsAeadKey(parameters, outputPrefix, idRequirement);
    }

    @Override
    public final Source getSource() {
        // The key's source is its parameters object itself.
        return parameters;
    }

    @Override
    public final Integer getIdRequirement() {
        return idRequirement;
    }
}
