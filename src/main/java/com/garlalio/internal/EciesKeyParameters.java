package com.garlalio.internal;

import java.util.Objects;

/**
 * ECIES-AEAD-HKDF parameters: the NIST curve, the HKDF hash and salt, the encoding of the
 * ephemeral point, the parameters of the AEAD that seals the message (DEM) and the output prefix
 * variant (TINK, CRUNCHY, NO_PREFIX).
 */
public final class EciesKeyParameters extends Source {
    public final CurveType curve;
    public final String hashType;
    public final AeadVariant pointFormat;
    public final Source demParameters;
    public final KeyVariant salt;
    public final KeyVariant variant;

    public EciesKeyParameters(CurveType curve, String hashType, AeadVariant pointFormat, Source demParameters, KeyVariant salt, KeyVariant variant) {
        this.curve = curve;
        this.hashType = hashType;
        this.pointFormat = pointFormat;
        this.demParameters = demParameters;
        this.salt = salt;
        this.variant = variant;
    }

    @Override
    public final boolean hasIdRequirement() {
        return variant != KeyVariant.NO_PREFIX;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof EciesKeyParameters)) {
            return false;
        }
        EciesKeyParameters other = (EciesKeyParameters) o;
        return curve == other.curve && hashType.equals(other.hashType) && pointFormat == other.pointFormat
                && demParameters.equals(other.demParameters) && Objects.equals(salt, other.salt) && variant == other.variant;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(EciesKeyParameters.class, curve, hashType, pointFormat, demParameters, salt, variant);
    }
}
