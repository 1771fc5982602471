/*
 * Reports whether X-Wing HPKE is usable through the Conscrypt provider, and encrypts to an X-Wing
 * public key. forPublicKey picks the HPKE suite name from the key's AEAD, builds a provider
 * PublicKey from the raw key bytes and keeps the output prefix. encrypt opens a fresh sender
 * context on each call, so one instance can encrypt many messages. The ciphertext layout it
 * produces is the one XWingHybridDecrypt splits apart.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.PublicKey;

import org.conscrypt.HpkeContextSender;

/** X-Wing through Conscrypt: whether it is there, and encryption to an X-Wing HPKE public key. */
public final class XWingSupport {
    private final PublicKey publicKey;
    private final String suite;
    private final byte[] outputPrefix;

    private XWingSupport(PublicKey publicKey, String suite, byte[] outputPrefix) {
        this.publicKey = publicKey;
        this.suite = suite;
        this.outputPrefix = outputPrefix;
    }

    /** True when Conscrypt loads and has an X-Wing key factory. */
    public static boolean isAvailable() {
        Provider provider = SecurityProviders.conscrypt();
        // A null provider means Conscrypt did not load; a missing XWING KeyFactory service means
        // the loaded provider lacks X-Wing.
        return provider != null && provider.getService("KeyFactory", "XWING") != null;
    }

    public static XWingSupport forPublicKey(HpkePubKey key) throws GeneralSecurityException {
        Provider provider = SecurityProviders.conscrypt();
        if (provider == null) {
            throw new GeneralSecurityException("Conscrypt is not available");
        }
        HpkeAeadAlgorithm aead = key.params.aeadId;
        String suite;
        if (aead == HpkeAeadAlgorithm.AES_128_GCM) {
            suite = "XWING/HKDF_SHA256/AES_128_GCM";
        } else if (aead == HpkeAeadAlgorithm.AES_256_GCM) {
            suite = "XWING/HKDF_SHA256/AES_256_GCM";
        } else if (aead == HpkeAeadAlgorithm.CHACHA20_POLY1305) {
            suite = "XWING/HKDF_SHA256/CHACHA20POLY1305";
        } else {
            // The KEM and KDF are fixed and only the AEAD varies; an AEAD outside these three is
            // refused.
            throw new GeneralSecurityException("Unknown AEAD ID: " + aead);
        }
        PublicKey publicKey = KeyFactory.getInstance("XWING", provider).generatePublic(new RawKeySpec(1, key.params2.getBytes()));
        return new XWingSupport(publicKey, suite, key.rawKey.getBytes());
    }

    /** The output prefix, then the encapsulated key, then the sealed message. */
    public byte[] encrypt(byte[] message, byte[] contextInfo) throws GeneralSecurityException {
        HpkeContextSender sender = HpkeContextSender.getInstance(suite, SecurityProviders.conscrypt());
        sender.init(publicKey, contextInfo);
        // Associated data is the shared empty array, the same one XWingHybridDecrypt passes to
        // open.
        return ObjectEquality.concat(outputPrefix, sender.getEncapsulated(), sender.seal(message, XWingHybridDecrypt.EMPTY_KEY));
    }
}
