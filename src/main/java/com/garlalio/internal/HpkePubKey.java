/*
 * Holds a validated HPKE public key and the output prefix derived from its id requirement. create
 * first checks that an id is given exactly when the parameters require one. It then checks the
 * encoded key for the KEM: a fixed length for X25519 and X-Wing, and a point that decodes as
 * uncompressed for the NIST curves. curveOf maps a NIST DHKEM to its curve and is shared with
 * HpkePrivKey.generate.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;

/**
 * An HPKE public key: its parameters, the encoded public key (params2: 32 bytes for X25519, an
 * uncompressed point for the NIST curves) and the output prefix its id gives (rawKey).
 */
public final class HpkePubKey extends ObjectEquality {
    public final HpkeParams params;
    public final KeyVariant params2;
    public final KeyVariant rawKey;
    public final Integer idRequirement;

    private HpkePubKey(HpkeParams params, KeyVariant publicKeyBytes, KeyVariant outputPrefix, Integer idRequirement) {
        super(0);
        this.params = params;
        this.params2 = publicKeyBytes;
        this.rawKey = outputPrefix;
        this.idRequirement = idRequirement;
    }

    public static HpkePubKey create(HpkeParams params, KeyVariant publicKeyBytes, Integer idRequirement) throws GeneralSecurityException {
        // For example, parameters that require an id fail here when idRequirement is null, and
        // parameters without a requirement fail when any id is given.
        if (params.hasIdRequirement() != (idRequirement != null)) {
            throw new GeneralSecurityException("The id requirement must be set exactly when the parameters have one");
        }
        byte[] encoded = publicKeyBytes.getBytes();
        HpkeKemAlgorithm kem = params.kemId;
        if (kem == HpkeKemAlgorithm.X25519_KEM) {
            if (encoded.length != 32) {
                throw new GeneralSecurityException("Encoded public key byte length for X25519 curve must be 32, got " + encoded.length);
            }
        } else if (kem == HpkeKemAlgorithm.XWING_KEM) {
            if (encoded.length != 1216) {
                throw new GeneralSecurityException("Encoded public key byte length for X-Wing must be 1216, got " + encoded.length);
            }
        } else {
            CurveType curve = curveOf(kem);
            // The decoded point is not kept; the call only serves to reject bytes that do not
            // decode on the curve.
            EcKeys.decodePoint(EcKeys.paramsFor(curve).getCurve(), AeadVariant.UNCOMPRESSED, encoded);
        }
        // The output prefix is computed once, here, so rawKey always matches idRequirement.
        return new HpkePubKey(params, publicKeyBytes, params.outputPrefix(idRequirement), idRequirement);
    }

    /** The NIST curve of a DHKEM; other KEMs are refused. */
    static CurveType curveOf(HpkeKemAlgorithm kem) throws GeneralSecurityException {
        if (kem == HpkeKemAlgorithm.P256_KEM) {
            return CurveType.NIST_P256;
        }
        if (kem == HpkeKemAlgorithm.P384_KEM) {
            return CurveType.NIST_P384;
        }
        if (kem == HpkeKemAlgorithm.P521_KEM) {
            return CurveType.NIST_P521;
        }
        // X25519 and X-Wing end up here too, so callers must branch on them before asking for a
        // curve.
        throw new GeneralSecurityException("Unrecognized HPKE KEM identifier: " + kem);
    }

    @Override
    public final Source getSource() {
        return params;
    }

    @Override
    public final Integer getIdRequirement() {
        return idRequirement;
    }
}
