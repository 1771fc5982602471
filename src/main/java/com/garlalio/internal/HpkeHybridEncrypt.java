/*
 * Runs an HPKE base-mode seal. First it makes an ephemeral key pair and does Diffie-Hellman with
 * the recipient key. Then the KEM turns the result into a shared secret, and the key schedule
 * turns that, plus the context info, into an AEAD key and nonce. The helpers build the labeled
 * inputs from a suite id. The KEM step uses a "KEM" suite and a hash chosen by the curve. The
 * schedule step uses an "HPKE" suite and the KDF in the key's params.
 */
package com.garlalio.internal;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * HPKE base-mode encryption (RFC 9180) to an X25519 or NIST-curve public key, with the context
 * info as HPKE info and no associated data. Output: the output prefix, the encapsulated key, then
 * the sealed message; HpkeHybridDecrypt opens it.
 */
public final class HpkeHybridEncrypt implements EmptyMarker3 {
    /**
     * The same bytes as HpkeConstants.SUITE_PREFIX, put first in every labeled input.
     */
    private static final byte[] VERSION = "HPKE-v1".getBytes(StandardCharsets.US_ASCII);
    private final HpkePubKey key;

    private HpkeHybridEncrypt(HpkePubKey key) {
        this.key = key;
    }

    public static HpkeHybridEncrypt create(HpkePubKey key) {
        return new HpkeHybridEncrypt(key);
    }

    /**
     * The input keying material is "HPKE-v1" || suite || label || ikm. The salt is passed on as
     * given.
     */
    private static byte[] labeledExtract(NamedVariant kdf, byte[] salt, byte[] suite, String label, byte[] ikm) throws GeneralSecurityException {
        return kdf.extract(ObjectEquality.concat(VERSION, suite, label.getBytes(StandardCharsets.US_ASCII), ikm), salt);
    }

    private static byte[] labeledExpand(NamedVariant kdf, byte[] prk, byte[] suite, String label, byte[] info, int length)
            throws GeneralSecurityException {
        // The info begins with the output length as two big-endian bytes; for example, 32 gives
        // 0x00 0x20.
        return kdf.expand(length, prk, ObjectEquality.concat(HpkeConstants.kemLabel(2, length), VERSION, suite,
                label.getBytes(StandardCharsets.US_ASCII), info));
    }

    private static String hmacOf(HpkeKdfAlgorithm kdf) {
        // Any KDF other than SHA-384 or SHA-512 maps to HmacSHA256.
        return kdf == HpkeKdfAlgorithm.HKDF_SHA512 ? "HmacSHA512" : kdf == HpkeKdfAlgorithm.HKDF_SHA384 ? "HmacSHA384" : "HmacSHA256";
    }

    public byte[] encrypt(byte[] plaintext, byte[] contextInfo) throws GeneralSecurityException {
        HpkeParams params = key.params;
        HpkeKemAlgorithm kem = params.kemId;
        // The recipient public key in encoded form; it is used for Diffie-Hellman and again in the
        // KEM context.
        byte[] recipient = key.params2.getBytes();
        byte[] enc;
        byte[] dh;
        HpkeKdfAlgorithm kemKdf;
        // X25519 has a fixed KEM hash (SHA-256), while the NIST curves choose theirs below.
        if (kem == HpkeKemAlgorithm.X25519_KEM) {
            // A 32-byte ephemeral secret; only its public key leaves this method, as enc.
            byte[] ephemeral = KeyTypes.fromCode(32);
            enc = AndroidUtil.derivePublicKey(ephemeral);
            dh = AndroidUtil.x25519(ephemeral, recipient);
            kemKdf = HpkeKdfAlgorithm.HKDF_SHA256;
        } else {
            // Finds the curve for the KEM and makes a fresh ephemeral EC key pair on it.
            ECParameterSpec spec = EcKeys.paramsFor(HpkePubKey.curveOf(kem));
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(spec);
            KeyPair ephemeral = generator.generateKeyPair();
            // Coordinate length rounded up to whole bytes: 256 bits gives 32, 384 gives 48, and
            // 521 gives (521 + 7) / 8 = 66.
            int size = (spec.getCurve().getField().getFieldSize() + 7) / 8;
            java.security.spec.ECPoint w = ((ECPublicKey) ephemeral.getPublic()).getW();
            // enc is the uncompressed point 0x04 || X || Y, 1 + 2 * size bytes long, for example
            // 65 for P-256.
            enc = ObjectEquality.concat(new byte[] {4}, BigIntegerCodec.toFixedLength(size, w.getAffineX()),
                    BigIntegerCodec.toFixedLength(size, w.getAffineY()));
            // The recipient bytes are read as an uncompressed point on the same curve.
            ECPublicKey recipientKey = (ECPublicKey) KeyFactory.getInstance("EC").generatePublic(
                    new ECPublicKeySpec(EcKeys.decodePoint(spec.getCurve(), AeadVariant.UNCOMPRESSED, recipient), spec));
            dh = EcKeys.computeSharedSecret((ECPrivateKey) ephemeral.getPrivate(), recipientKey);
            // P-256 uses HKDF-SHA256, P-384 uses HKDF-SHA384, and any other NIST KEM uses
            // HKDF-SHA512.
            kemKdf = kem == HpkeKemAlgorithm.P256_KEM ? HpkeKdfAlgorithm.HKDF_SHA256
                    : kem == HpkeKemAlgorithm.P384_KEM ? HpkeKdfAlgorithm.HKDF_SHA384 : HpkeKdfAlgorithm.HKDF_SHA512;
        }
        // The KEM: shared secret from the Diffie-Hellman value and both public keys.
        byte[] kemSuite = ObjectEquality.concat(HpkeConstants.KEM_PREFIX, HpkeConstants.kemIdOf(kem));
        NamedVariant kemHkdf = new NamedVariant(hmacOf(kemKdf), 7);
        // The shared secret is as long as the KEM HMAC output: 32 bytes for HmacSHA256, 64 for
        // HmacSHA512. Its context is enc followed by the recipient key.
        byte[] shared = labeledExpand(kemHkdf, labeledExtract(kemHkdf, null, kemSuite, "eae_prk", dh), kemSuite, "shared_secret",
                ObjectEquality.concat(enc, recipient), Mac.getInstance(hmacOf(kemKdf)).getMacLength());
        // The key schedule, base mode: no PSK.
        byte[] suite = ObjectEquality.concat(HpkeConstants.MODE_PREFIX, HpkeConstants.kemIdOf(kem),
                HpkeConstants.kemLabel(2, params.kdfId.id), HpkeConstants.kemLabel(2, params.aeadId.id));
        // From here on the KDF comes from params.kdfId, which can differ from the KEM's hash.
        NamedVariant kdf = new NamedVariant(hmacOf(params.kdfId), 7);
        // The key schedule context is the mode byte, then the hash of an empty PSK id, then the
        // hash of contextInfo.
        byte[] context = ObjectEquality.concat(HpkeConstants.HASH_PREFIX, labeledExtract(kdf, null, suite, "psk_id_hash", new byte[0]),
                labeledExtract(kdf, null, suite, "info_hash", contextInfo));
        // The shared secret is the salt here, and the input keying material is empty.
        byte[] secret = labeledExtract(kdf, shared, suite, "secret", new byte[0]);
        // AES-256-GCM and ChaCha20-Poly1305 both take 32-byte keys; only AES-128-GCM takes 16.
        int keyLength = params.aeadId == HpkeAeadAlgorithm.AES_128_GCM ? 16 : 32;
        byte[] aeadKey = labeledExpand(kdf, secret, suite, "key", context, keyLength);
        // A 12-byte nonce, the size both cipher branches take. Each call makes a new shared
        // secret, so the nonce is used once.
        byte[] nonce = labeledExpand(kdf, secret, suite, "base_nonce", context, 12);
        Cipher cipher;
        if (params.aeadId == HpkeAeadAlgorithm.CHACHA20_POLY1305) {
            cipher = ChaChaPolyAead.getCipher();
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aeadKey, "ChaCha20"), new IvParameterSpec(nonce));
        } else if (params.aeadId == HpkeAeadAlgorithm.AES_128_GCM || params.aeadId == HpkeAeadAlgorithm.AES_256_GCM) {
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // GCM with a 128-bit (16-byte) tag added to the end of the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aeadKey, "AES"), new GCMParameterSpec(128, nonce));
        } else {
            throw new GeneralSecurityException("Unsupported HPKE AEAD: " + params.aeadId);
        }
        // The output prefix, then enc, then the ciphertext and tag; the decrypter splits them in
        // this order.
        return ObjectEquality.concat(key.rawKey.getBytes(), enc, cipher.doFinal(plaintext));
    }
}
