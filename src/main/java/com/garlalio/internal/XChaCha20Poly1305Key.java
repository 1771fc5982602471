/*
 * Holds an immutable XChaCha20-Poly1305 key: its parameters, raw key bytes, derived output prefix
 * and id requirement. create is the only way to build one. It checks that an id requirement is
 * present exactly when the variant adds a prefix, and that the key is 32 bytes. It then computes
 * the prefix from the variant and the id and builds the parameters from the variant.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;

/** An XChaCha20-Poly1305 key: its parameters, the 32 key bytes and the output prefix its id gives. */
public final class XChaCha20Poly1305Key extends ObjectEquality {
    public final XChaCha20Poly1305Parameters parameters;
    public final DetailInfo keyBytes;
    public final KeyVariant outputPrefix;
    public final Integer idRequirement;

    private XChaCha20Poly1305Key(XChaCha20Poly1305Parameters parameters, DetailInfo keyBytes, KeyVariant outputPrefix,
            Integer idRequirement) {
        super(0);
        this.parameters = parameters;
        this.keyBytes = keyBytes;
        this.outputPrefix = outputPrefix;
        this.idRequirement = idRequirement;
    }

    public static XChaCha20Poly1305Key create(KeyVariant variant, DetailInfo keyBytes, Integer idRequirement) throws GeneralSecurityException {
        // TINK and CRUNCHY prefixes are built from the id, so they need one; NO_PREFIX must not
        // carry one.
        if (variant != KeyVariant.NO_PREFIX && idRequirement == null) {
            throw new GeneralSecurityException("For given Variant " + variant + " the value of idRequirement must be non-null");
        }
        if (variant == KeyVariant.NO_PREFIX && idRequirement != null) {
            throw new GeneralSecurityException("For given Variant NO_PREFIX the value of idRequirement must be null");
        }
        // The length is checked on the bytes inside keyBytes.value; a value that is not a
        // KeyVariant fails the cast with ClassCastException.
        if (((KeyVariant) keyBytes.value).keyBytes.length != 32) {
            throw new GeneralSecurityException("XChaCha20Poly1305 key must be constructed with key of length 32 bytes");
        }
        KeyVariant outputPrefix;
        if (variant == KeyVariant.NO_PREFIX) {
            outputPrefix = KeyVariantFactory.EMPTY_PREFIX;
        } else if (variant == KeyVariant.CRUNCHY) {
            outputPrefix = KeyVariantFactory.legacyPrefix(idRequirement);
        } else if (variant == KeyVariant.TINK) {
            outputPrefix = KeyVariantFactory.tinkPrefix(idRequirement);
        } else {
            // Any other variant, null included, ends here with IllegalStateException rather than
            // GeneralSecurityException.
            throw new IllegalStateException("Unknown Variant: " + variant);
        }
        return new XChaCha20Poly1305Key(new XChaCha20Poly1305Parameters(variant), keyBytes, outputPrefix, idRequirement);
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
