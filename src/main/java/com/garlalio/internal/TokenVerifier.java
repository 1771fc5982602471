package com.garlalio.internal;

import java.security.GeneralSecurityException;

/**
 * A key in its serialized form: type URL, encoded key proto, key material kind, output prefix and
 * id requirement. The id requirement is set exactly when the output prefix carries an id.
 */
public final class TokenVerifier {
    public final String typeUrl;
    public final ByteString2 value;
    public final KeyPrefixType keyMaterialType;
    public final OutputPrefixType outputPrefixType;
    public final Integer idRequirement;

    private TokenVerifier(String typeUrl, ByteString2 value, KeyPrefixType keyMaterialType,
            OutputPrefixType outputPrefixType, Integer idRequirement) {
        this.typeUrl = typeUrl;
        this.value = value;
        this.keyMaterialType = keyMaterialType;
        this.outputPrefixType = outputPrefixType;
        this.idRequirement = idRequirement;
    }

    public static TokenVerifier create(String typeUrl, ByteString2 value, KeyPrefixType keyMaterialType,
            OutputPrefixType outputPrefixType, Integer idRequirement) throws GeneralSecurityException {
        if (outputPrefixType == OutputPrefixType.RAW) {
            if (idRequirement != null) {
                throw new GeneralSecurityException("Keys with output prefix type raw should not have an id requirement.");
            }
        } else if (idRequirement == null) {
            throw new GeneralSecurityException("Keys with output prefix type different from raw should have an id requirement.");
        }
        return new TokenVerifier(typeUrl, value, keyMaterialType, outputPrefixType, idRequirement);
    }
}
