/*
 * Seals a message to one recipient public key with a fresh ephemeral key pair on each call, so two
 * encryptions of the same plaintext differ. It reuses EciesHybridDecrypt's point encoding, HKDF
 * derivation and DEM, so its output has the layout that transform reads back, and the same context
 * info must be given on both sides.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPublicKeySpec;

/** ECIES-AEAD-HKDF encryption to a public key; the form EciesHybridDecrypt opens. */
public final class EciesHybridEncrypt implements EmptyMarker3 {
    private final EciesPublicKey key;

    private EciesHybridEncrypt(EciesPublicKey key) {
        this.key = key;
    }

    public static EciesHybridEncrypt create(EciesPublicKey key) {
        return new EciesHybridEncrypt(key);
    }

    public byte[] encrypt(byte[] plaintext, byte[] contextInfo) throws GeneralSecurityException {
        EciesKeyParameters parameters = key.parameters;
        ECParameterSpec spec = EcKeys.paramsFor(parameters.curve);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(spec);
        KeyPair ephemeral = generator.generateKeyPair();
        // The ephemeral point is encoded in the key's point format; these exact bytes are both
        // sent and fed to HKDF.
        byte[] kem = EciesHybridDecrypt.encodePoint(parameters, spec, ((ECPublicKey) ephemeral.getPublic()).getW());
        ECPublicKey recipient = (ECPublicKey) KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(key.publicPoint, spec));
        byte[] shared = EcKeys.computeSharedSecret((ECPrivateKey) ephemeral.getPrivate(), recipient);
        byte[] sealed = EciesHybridDecrypt.dem(parameters.demParameters, EciesHybridDecrypt.demKey(parameters, kem, shared, contextInfo), plaintext, true);
        return ObjectEquality.concat(key.outputPrefix.getBytes(), kem, sealed);
    }
}
