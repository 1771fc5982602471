/*
 * Builds and holds a ChaCha20-Poly1305 key. The private constructor leaves create as the only way
 * in, so every key has passed its checks on variant, id and key length. getSource hands out the
 * parameters and getIdRequirement the id.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;

/** A ChaCha20-Poly1305 key: its parameters, the 32 key bytes and the output prefix its id gives. */
public final class ChaCha20Poly1305Key extends ObjectEquality {
    public final ChaCha20Poly1305Parameters parameters;
    public final DetailInfo keyBytes;
    public final KeyVariant outputPrefix;
    public final Integer idRequirement;

    private ChaCha20Poly1305Key(ChaCha20Poly1305Parameters parameters, DetailInfo keyBytes, KeyVariant outputPrefix,
            Integer idRequirement) {
        super(0);
        this.parameters = parameters;
        this.keyBytes = keyBytes;
        this.outputPrefix = outputPrefix;
        this.idRequirement = idRequirement;
    }

    public static ChaCha20Poly1305Key create(NamedVariant variant, DetailInfo keyBytes, Integer idRequirement) throws GeneralSecurityException {
        // NO_PREFIX keys must carry no id and every other variant must carry one, since the
        // prefixes built below are derived from the id.
        if (variant != NamedVariant.NO_PREFIX_1 && idRequirement == null) {
            throw new GeneralSecurityException("For given Variant " + variant + " the value of idRequirement must be non-null");
        }
        if (variant == NamedVariant.NO_PREFIX_1 && idRequirement != null) {
            throw new GeneralSecurityException("For given Variant NO_PREFIX the value of idRequirement must be null");
        }
        // The key material is the KeyVariant inside keyBytes.value; any length other than 32 bytes
        // is refused.
        if (((KeyVariant) keyBytes.value).keyBytes.length != 32) {
            throw new GeneralSecurityException("ChaCha20Poly1305 key must be constructed with key of length 32 bytes");
        }
        KeyVariant outputPrefix;
        if (variant == NamedVariant.NO_PREFIX_1) {
            outputPrefix = KeyVariantFactory.EMPTY_PREFIX;
        } else if (variant == NamedVariant.CRUNCHY_1) {
            outputPrefix = KeyVariantFactory.legacyPrefix(idRequirement);
        } else if (variant == NamedVariant.TINK_1) {
            outputPrefix = KeyVariantFactory.tinkPrefix(idRequirement);
        } else {
            // Only a variant outside the three above reaches here, and it has already passed the
            // id check as a prefixed variant.
            throw new IllegalStateException("Unknown Variant: " + variant);
        }
        return new ChaCha20Poly1305Key(new ChaCha20Poly1305Parameters(variant), keyBytes, outputPrefix, idRequirement);
    }

    @Override
    public final Source getSource() {
        return parameters;
    }

    @Override
    public final Integer getIdRequirement() {
        return idRequirement;
    }
}
