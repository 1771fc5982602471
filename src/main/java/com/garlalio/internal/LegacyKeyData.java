package com.garlalio.internal;

import java.security.GeneralSecurityException;

/** A key kept in its serialized form, for key types that have no parser of their own. */
public final class LegacyKeyData extends ObjectEquality {
    public final TokenVerifier serialization;

    /** Secret key material needs the access token; public and remote material do not. */
    public LegacyKeyData(TokenVerifier serialization, ObjectChecks access) throws GeneralSecurityException {
        super(0);
        if ((serialization.keyMaterialType == KeyPrefixType.SYMMETRIC
                || serialization.keyMaterialType == KeyPrefixType.ASYMMETRIC_PRIVATE) && access == null) {
            throw new GeneralSecurityException("SecretKeyAccess is required");
        }
        this.serialization = serialization;
    }

    @Override
    public final Integer getIdRequirement() {
        return serialization.idRequirement;
    }
}
