/*
 * Generates an ECIES key pair with the platform EC KeyPairGenerator on the curve named by the
 * parameters. It keeps the public side as an EciesPublicKey and the private scalar as fixed-length
 * bytes; parameters and id requirement are read back through the public key.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;

/** An ECIES private key: its public key and the secret private value, big-endian in curve size. */
public final class EciesPrivateKey extends ObjectEquality {
    public final EciesPublicKey publicKey;
    public final DetailInfo privateValue;

    private EciesPrivateKey(EciesPublicKey publicKey, DetailInfo privateValue) {
        super(0);
        this.publicKey = publicKey;
        this.privateValue = privateValue;
    }

    /** Makes a fresh key pair on the curve of {@code parameters}. */
    public static EciesPrivateKey generate(EciesKeyParameters parameters, Integer idRequirement) throws GeneralSecurityException {
        ECParameterSpec spec = EcKeys.paramsFor(parameters.curve);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(spec);
        KeyPair pair = generator.generateKeyPair();
        // EciesPublicKey.create checks the id requirement against the parameters, so a mismatch
        // throws before the private bytes are converted.
        EciesPublicKey publicKey = EciesPublicKey.create(parameters, ((ECPublicKey) pair.getPublic()).getW(), idRequirement);
        // This is the byte length of a field element, rounded up: a 256-bit field gives (256 + 7)
        // / 8 = 32 bytes, a 521-bit one gives 66.
        int size = (spec.getCurve().getField().getFieldSize() + 7) / 8;
        byte[] privateBytes = BigIntegerCodec.toFixedLength(size, ((ECPrivateKey) pair.getPrivate()).getS());
        return new EciesPrivateKey(publicKey, new DetailInfo(KeyVariant.of(privateBytes), 12));
    }

    @Override
    public final Source getSource() {
        return publicKey.parameters;
    }

    @Override
    public final Integer getIdRequirement() {
        return publicKey.idRequirement;
    }
}
