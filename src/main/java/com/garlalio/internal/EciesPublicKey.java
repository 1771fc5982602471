/*
 * Builds an ECIES public key only when the id requirement matches the parameters, and derives the
 * ciphertext prefix from the variant and id once, at creation.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.spec.ECPoint;

/** An ECIES public key: its parameters, the public point, and the output prefix its id gives. */
public final class EciesPublicKey extends ObjectEquality {
    public final EciesKeyParameters parameters;
    public final ECPoint publicPoint;
    public final KeyVariant outputPrefix;
    public final Integer idRequirement;

    private EciesPublicKey(EciesKeyParameters parameters, ECPoint publicPoint, KeyVariant outputPrefix, Integer idRequirement) {
        super(0);
        this.parameters = parameters;
        this.publicPoint = publicPoint;
        this.outputPrefix = outputPrefix;
        this.idRequirement = idRequirement;
    }

    public static EciesPublicKey create(EciesKeyParameters parameters, ECPoint publicPoint, Integer idRequirement) throws GeneralSecurityException {
        // An id is needed exactly when the variant is not NO_PREFIX, so a TINK key without an id,
        // or a NO_PREFIX key with one, throws.
        if (parameters.hasIdRequirement() != (idRequirement != null)) {
            throw new GeneralSecurityException("The id requirement must be set exactly when the parameters have one");
        }
        // NO_PREFIX gets the empty prefix and TINK the TINK prefix of the id; every other variant
        // gets the legacy prefix.
        KeyVariant outputPrefix = parameters.variant == KeyVariant.NO_PREFIX ? KeyVariantFactory.EMPTY_PREFIX
                : parameters.variant == KeyVariant.TINK ? KeyVariantFactory.tinkPrefix(idRequirement) : KeyVariantFactory.legacyPrefix(idRequirement);
        return new EciesPublicKey(parameters, publicPoint, outputPrefix, idRequirement);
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
