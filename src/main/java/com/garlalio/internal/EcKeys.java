/*
 * Turns curve choices and raw bytes into JCE objects for the NIST curves and runs ECDH with them.
 * paramsFor looks up the named curve through the provider's EC parameters, privateKeyFor builds a
 * private key on that curve from a big-endian scalar, decodePoint rejects a point encoding that is
 * malformed or off the curve, and computeSharedSecret runs a single ECDH phase.
 */
package com.garlalio.internal;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.EllipticCurve;
import java.util.Arrays;

import javax.crypto.KeyAgreement;

/** NIST-curve keys, points and ECDH over the JCE. */
public final class EcKeys {
    private EcKeys() {
    }

    public static ECParameterSpec paramsFor(CurveType curve) throws GeneralSecurityException {
        // Any value other than the P-256 and P-384 constants, null included, selects secp521r1.
        String name = curve == CurveType.NIST_P256 ? "secp256r1" : curve == CurveType.NIST_P384 ? "secp384r1" : "secp521r1";
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec(name));
        return parameters.getParameterSpec(ECParameterSpec.class);
    }

    public static ECPrivateKey privateKeyFor(CurveType curve, byte[] privateValue) throws GeneralSecurityException {
        // Signum 1 reads the bytes as an unsigned big-endian number, so a leading byte of 0x80 or
        // more does not make the scalar negative.
        ECPrivateKeySpec spec = new ECPrivateKeySpec(new BigInteger(1, privateValue), paramsFor(curve));
        return (ECPrivateKey) KeyFactory.getInstance("EC").generatePrivate(spec);
    }

    /** Decodes an uncompressed point (0x04 || x || y) and checks that it lies on the curve. */
    public static ECPoint decodePoint(EllipticCurve curve, AeadVariant format, byte[] encoded) throws GeneralSecurityException {
        BigInteger p = ((ECFieldFp) curve.getField()).getP();
        // Bytes per coordinate, rounded up: a 256-bit prime gives 32, so a valid encoding is 65
        // bytes; the 521-bit prime gives 66 and 133 bytes.
        int size = (p.bitLength() + 7) / 8;
        if (format != AeadVariant.UNCOMPRESSED || encoded.length != 2 * size + 1 || encoded[0] != 4) {
            throw new GeneralSecurityException("invalid uncompressed point encoding");
        }
        BigInteger x = new BigInteger(1, Arrays.copyOfRange(encoded, 1, size + 1));
        BigInteger y = new BigInteger(1, Arrays.copyOfRange(encoded, size + 1, encoded.length));
        // Right side of y^2 = x^3 + a x + b mod p; a y whose square mod p differs from it is not
        // on the curve.
        BigInteger rhs = x.pow(3).add(curve.getA().multiply(x)).add(curve.getB()).mod(p);
        if (x.compareTo(p) >= 0 || y.compareTo(p) >= 0 || !y.multiply(y).mod(p).equals(rhs)) {
            throw new GeneralSecurityException("point is not on the curve");
        }
        return new ECPoint(x, y);
    }

    public static byte[] computeSharedSecret(ECPrivateKey privateKey, ECPublicKey publicKey) throws GeneralSecurityException {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(privateKey);
        agreement.doPhase(publicKey, true);
        return agreement.generateSecret();
    }
}
