/*
 * Holds an HPKE private key together with its public key and checks the pair when it is built.
 * generate makes fresh key bytes, with X25519 through AndroidUtil and the NIST curves through the
 * platform EC KeyPairGenerator. It encodes them at fixed widths and validates the public half with
 * HpkePubKey.create, then passes both to create, which checks the private length for the KEM.
 * Parameters and id requirement are read from the public key, so the two keys report the same
 * ones.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.util.Arrays;

/** An HPKE private key: its public key and the secret private key bytes (privateKeyData). */
public final class HpkePrivKey extends ObjectEquality {
    public final HpkePubKey publicKey;
    public final DetailInfo privateKeyData;

    private HpkePrivKey(HpkePubKey publicKey, DetailInfo privateKeyData) {
        super(0);
        this.publicKey = publicKey;
        this.privateKeyData = privateKeyData;
    }

    /** Checks the private key length for the KEM and, for X25519, that it gives the public key. */
    public static HpkePrivKey create(HpkePubKey publicKey, DetailInfo privateKeyData) throws GeneralSecurityException {
        // privateKeyData.value is cast to KeyVariant, so a DetailInfo holding anything else fails
        // here with ClassCastException.
        byte[] privateBytes = ((KeyVariant) privateKeyData.value).getBytes();
        HpkeKemAlgorithm kem = publicKey.params.kemId;
        // The expected lengths are the field sizes in bytes: 32 for X25519 and P-256, 48 for P-384
        // and 66 for P-521. Any other KEM gets 32.
        int expected = kem == HpkeKemAlgorithm.X25519_KEM || kem == HpkeKemAlgorithm.P256_KEM ? 32
                : kem == HpkeKemAlgorithm.P384_KEM ? 48 : kem == HpkeKemAlgorithm.P521_KEM ? 66 : 32;
        if (privateBytes.length != expected) {
            throw new GeneralSecurityException("Encoded private key byte length for " + kem + " must be " + expected);
        }
        // Only X25519 keys are matched against the public key. The public bytes are derived again
        // from the private bytes and compared with params2; for the NIST curves only the length is
        // checked here.
        if (kem == HpkeKemAlgorithm.X25519_KEM
                && !Arrays.equals(AndroidUtil.derivePublicKey(privateBytes), publicKey.params2.getBytes())) {
            throw new GeneralSecurityException("Private key does not match public key");
        }
        return new HpkePrivKey(publicKey, privateKeyData);
    }

    /** Makes a fresh key pair for the KEM of {@code params}; X-Wing keys are not made here. */
    public static HpkePrivKey generate(HpkeParams params, Integer idRequirement) throws GeneralSecurityException {
        byte[] privateBytes;
        byte[] publicBytes;
        if (params.kemId == HpkeKemAlgorithm.X25519_KEM) {
            privateBytes = KeyTypes.fromCode(32);
            publicBytes = AndroidUtil.derivePublicKey(privateBytes);
        } else if (params.kemId == HpkeKemAlgorithm.XWING_KEM) {
            throw new GeneralSecurityException("X-Wing key generation is not supported");
        } else {
            ECParameterSpec spec = EcKeys.paramsFor(HpkePubKey.curveOf(params.kemId));
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(spec);
            KeyPair pair = generator.generateKeyPair();
            // Rounds the field size up to whole bytes: P-521 gives (521 + 7) / 8 = 66 and P-256
            // gives 32, the same lengths create demands.
            int size = (spec.getCurve().getField().getFieldSize() + 7) / 8;
            privateBytes = BigIntegerCodec.toFixedLength(size, ((ECPrivateKey) pair.getPrivate()).getS());
            ECPoint w = ((ECPublicKey) pair.getPublic()).getW();
            // Builds the uncompressed point 0x04 || X || Y, which is 1 + 2 × size bytes (65 for
            // P-256). This is the form HpkePubKey.create decodes.
            publicBytes = ObjectEquality.concat(new byte[] {4}, BigIntegerCodec.toFixedLength(size, w.getAffineX()),
                    BigIntegerCodec.toFixedLength(size, w.getAffineY()));
        }
        // The public key is created first, so its length and id checks run before the private key
        // is wrapped.
        HpkePubKey publicKey = HpkePubKey.create(params, KeyVariant.of(publicBytes), idRequirement);
        return create(publicKey, new DetailInfo(KeyVariant.of(privateBytes), 12));
    }

    @Override
    public final Source getSource() {
        return publicKey.params;
    }

    @Override
    public final Integer getIdRequirement() {
        return publicKey.idRequirement;
    }
}
