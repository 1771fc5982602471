/*
 * Decrypts hybrid ciphertexts laid out as an output prefix, then an encapsulated key, then an AEAD
 * body. create picks the path from the key's KEM. X-Wing goes to a Conscrypt-backed
 * XWingHybridDecrypt, which must pass a test round trip first. X25519 and the NIST P-curves get
 * this class with a fixed encapsulated-key length. transform checks length and prefix,
 * decapsulates a shared secret and runs the HPKE key schedule over the suite ids and
 * associatedData to derive a key and a base nonce. It then hands the body to the AEAD. All fields
 * are final, and each call builds its own sequence-number holder.
 */
package com.garlalio.internal;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;

/**
 * Hybrid decryption using HPKE.
 */
public final class HpkeHybridDecrypt implements ByteTransform {

    /**
     * Passed as the last argument of the AEAD call at the end of transform.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];
    /**
     * A kind-2 handler built in create. first holds the recipient private key bytes, and second
     * holds the key's params2 bytes, which transform appends to the encapsulated key as KEM
     * context.
     */
    public final RecaptchaHandler privateKey;
    /**
     * The KEM handler from createHpkeKem. Its kind picks the decapsulation branch, and it supplies
     * the KEM id and the HKDF or key deriver used there.
     */
    public final RecaptchaHandler publicKey;
    /**
     * The KDF used for the key schedule, chosen by the key's kdfId.
     */
    public final NamedVariant kdf;
    /**
     * The AEAD chosen by aeadId; it also supplies the AEAD id bytes and the key length.
     */
    public final NonceCipher aead;
    /**
     * Every accepted ciphertext must start with these bytes; create takes them from the public
     * key's rawKey.
     */
    public final byte[] outputPrefix;
    /**
     * Byte length of the encapsulated key after the prefix; create sets it to 32, 65, 97 or 133
     * according to the KEM.
     */
    public final int encapsulatedLength;

    public HpkeHybridDecrypt(RecaptchaHandler privateKey, RecaptchaHandler publicKey, NamedVariant kdf,
                               NonceCipher aead, int encapsulatedLength, KeyVariant outputPrefix) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.kdf = kdf;
        this.aead = aead;
        this.encapsulatedLength = encapsulatedLength;
        this.outputPrefix = outputPrefix.getBytes();
    }

    /**
     * Creates a ByteTransform from the given {@code key}. The X-Wing KEM needs Conscrypt and is
     * checked with a test round trip; the NIST KEMs are handled by this class.
     */
    public static ByteTransform create(final HpkePrivKey key) throws GeneralSecurityException {
        HpkePubKey publicKeyProto = key.publicKey;
        KeyVariant privateKeyProto = (KeyVariant) key.privateKeyData.value;
        // publicKeyFormat and aeadAlgorithm refer to the same params object, and both are read for
        // the KEM, KDF and AEAD ids.
        HpkeParams publicKeyFormat = publicKeyProto.params;
        HpkeParams aeadAlgorithm = publicKeyProto.params;
        HpkeKemAlgorithm kemAlgorithm = aeadAlgorithm.kemId;
        if (kemAlgorithm == HpkeKemAlgorithm.XWING_KEM) {
            byte[] emptyKey = XWingHybridDecrypt.EMPTY_KEY;
            // X-Wing needs XWingSupport.isAvailable() and a non-null Conscrypt provider; if either
            // is missing, a security error giving the reason is raised.
            if (XWingSupport.isAvailable()) {
                Provider provider = SecurityProviders.conscrypt();
                if (provider != null) {
                    HpkeKemAlgorithm kem = publicKeyFormat.kemId;
                    HpkeAeadAlgorithm aeadId = publicKeyFormat.aeadId;
                    HpkeKdfAlgorithm kdfId = publicKeyFormat.kdfId;
                    if (kem != HpkeKemAlgorithm.XWING_KEM) {
                        throw new GeneralSecurityException("Currently unsupported KEM: ".concat(String.valueOf(kem)));
                    }
                    // HKDF-SHA256 is the only KDF accepted with X-Wing.
                    if (kdfId != HpkeKdfAlgorithm.HKDF_SHA256) {
                        throw new GeneralSecurityException("Currently unsupported KDF: ".concat(String.valueOf(kdfId)));
                    }
                    String algorithm;
                    // AES-128-GCM and AES-256-GCM map to named algorithms, and any AEAD id other
                    // than OTHER_AEAD is rejected.
                    if (aeadId == HpkeAeadAlgorithm.AES_128_GCM) {
                        algorithm = "XWING/HKDF_SHA256/AES_128_GCM";
                    } else if (aeadId == HpkeAeadAlgorithm.AES_256_GCM) {
                        algorithm = "XWING/HKDF_SHA256/AES_256_GCM";
                    } else {
                        if (aeadId != HpkeAeadAlgorithm.OTHER_AEAD) {
                            throw new GeneralSecurityException("Unknown AEAD ID: ".concat(String.valueOf(aeadId)));
                        }
                        algorithm = "";
                    }
                    // The raw private key bytes become a PrivateKey through Conscrypt's XWING
                    // KeyFactory.
                    PrivateKey xwingKey = KeyFactory.getInstance("XWING", provider)
                            .generatePrivate(new RawKeySpec(0, privateKeyProto.getBytes()));
                    XWingHybridDecrypt decrypt = new XWingHybridDecrypt(xwingKey, algorithm,
                            HpkeConstants.kemIdOf(kem), publicKeyProto.rawKey.getBytes());
                    // This encrypter is built from the public key and is used only for the
                    // round-trip check below.
                    XWingSupport encrypt = XWingSupport.forPublicKey(publicKeyProto);
                    byte[] message = XWingHybridDecrypt.TEST_MESSAGE;
                    byte[] context = XWingHybridDecrypt.TEST_CONTEXT;
                    // Round trip to verify that the private key matches the public key.
                    if (Arrays.equals(decrypt.transform(encrypt.encrypt(message, context), context), message)) {
                        return decrypt;
                    }
                    ErrorThrower.throwSecurityError("Public key and private key do not match, cannot create HybridDecrypt instance");
                    return null;
                }
                ErrorThrower.throwSecurityError("Can't use X-Wing as Conscrypt is not available");
                return null;
            }
            ErrorThrower.throwSecurityError("Can't use X-Wing, as we might be in FIPS mode, Conscrypt is not available, or platform does not support X-Wing.");
            return null;
        }
        // On the NIST path the KEM, KDF and AEAD helpers come from the params ids. This local
        // privateKey is the KEM handler, and it ends up in the field publicKey.
        RecaptchaHandler privateKey = AndroidUtil.createHpkeKem(kemAlgorithm);
        NamedVariant kdf = AndroidUtil.createHpkeKdf(aeadAlgorithm.kdfId);
        NonceCipher aead = AndroidUtil.createHpkeAead(aeadAlgorithm.aeadId);
        int encapsulatedLength = 0;
        // The length is the encapsulated public value. X25519 uses 32 bytes, and the P-curves use
        // uncompressed points of 1 + 2 × coordinate size: P-256 is 1+64=65, P-384 is 1+96=97 and
        // P-521 is 1+132=133. Any other KEM raises an error.
        if (publicKeyFormat.kemId.equals(HpkeKemAlgorithm.X25519_KEM)) {
            encapsulatedLength = 32;
        } else if (publicKeyFormat.kemId.equals(HpkeKemAlgorithm.P256_KEM)) {
            encapsulatedLength = 65;
        } else if (publicKeyFormat.kemId.equals(HpkeKemAlgorithm.P384_KEM)) {
            encapsulatedLength = 97;
        } else if (publicKeyFormat.kemId.equals(HpkeKemAlgorithm.P521_KEM)) {
            encapsulatedLength = 133;
        } else {
            ErrorThrower.throwSecurityError("Unrecognized or not NIST HPKE KEM identifier");
            return null;
        }
        RecaptchaHandler publicKeyUnserialized;
        if (aeadAlgorithm.kemId.equals(HpkeKemAlgorithm.X25519_KEM)
                || aeadAlgorithm.kemId.equals(HpkeKemAlgorithm.P256_KEM)
                || aeadAlgorithm.kemId.equals(HpkeKemAlgorithm.P384_KEM)
                || aeadAlgorithm.kemId.equals(HpkeKemAlgorithm.P521_KEM)) {
            // The recipient private key bytes are wrapped as kind 2 together with params2; this
            // handler becomes the field privateKey.
            KeyVariant privateKeyBytes = KeyVariant.of(privateKeyProto.getBytes());
            publicKeyUnserialized = new RecaptchaHandler(2, privateKeyBytes, publicKeyProto.params2);
        } else {
            ErrorThrower.throwSecurityError("Unrecognized or not NIST HPKE KEM identifier");
            return null;
        }

        // Note the argument order: the kind-2 key handler fills the field privateKey, and the KEM
        // handler fills the field publicKey.
        return new HpkeHybridDecrypt(publicKeyUnserialized, privateKey, kdf, aead, encapsulatedLength, key.publicKey.rawKey);
    }

    @Override
    public final byte[] transform(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
        // For example, with a 5-byte prefix and P-256 (65), any input shorter than 70 bytes is
        // rejected. Exactly 70 bytes passes this check with an empty AEAD body.
        if (ciphertext.length < outputPrefix.length + encapsulatedLength) {
            ErrorThrower.throwSecurityError("Ciphertext is too short.");
            return null;
        }

        // This runs after the length check, so ciphertext has at least outputPrefix.length bytes
        // to compare.
        if (!ByteArrays.startsWith(outputPrefix, ciphertext)) {
            ErrorThrower.throwSecurityError("Invalid ciphertext (output prefix mismatch)");
            return null;
        }

        // associatedData is used only as the info input of the info hash in the key schedule
        // below.
        byte[] info = associatedData;
        // In the same example, this takes bytes 5 through 69.
        byte[] encapsulated = Arrays.copyOfRange(ciphertext, outputPrefix.length, outputPrefix.length + encapsulatedLength);
        // KEM decapsulation: type 3 is a NIST curve, otherwise X25519.
        byte[] sharedSecret;
        switch (publicKey.kind) {
            case 3:
                {
                    byte[][] labeledIkm = new byte[4][];
                    byte[] recipientKeyBytes = ((KeyVariant) privateKey.first).getBytes();
                    CurveType curve = (CurveType) publicKey.first;
                    // The recipient private key is rebuilt on the KEM's curve, and the
                    // encapsulated key is decoded as an uncompressed point on that curve.
                    ECPrivateKey recipientKey = EcKeys.privateKeyFor(curve, recipientKeyBytes);
                    AeadVariant format = AeadVariant.UNCOMPRESSED;
                    ECParameterSpec params = EcKeys.paramsFor(curve);
                    ECPoint point = EcKeys.decodePoint(params.getCurve(), format, encapsulated);
                    ECPublicKeySpec publicKeySpec = new ECPublicKeySpec(point, params);
                    CryptoEngineFactory keyFactories = CryptoEngineFactory.KEY_FACTORY;
                    List emptyList = Collections.EMPTY_LIST;
                    // The ECDH output between the recipient private key and the sender's ephemeral
                    // public key is the DH input to the KEM extract.
                    byte[] dh = EcKeys.computeSharedSecret(recipientKey,
                            (ECPublicKey) ((KeyFactory) keyFactories.getInstance("")).generatePublic(publicKeySpec));
                    // kemContext is the encapsulated key followed by the recipient public bytes
                    // from privateKey.second.
                    byte[] kemContext = ObjectEquality.concat(encapsulated, ((KeyVariant) privateKey.second).getBytes());
                    byte[][] suiteParts = new byte[2][];
                    byte[] kemIdBytes = publicKey.getHpkeKemId();
                    suiteParts[0] = HpkeConstants.KEM_PREFIX;
                    suiteParts[1] = kemIdBytes;
                    // The KEM suite id is KEM_PREFIX followed by this KEM's id bytes.
                    byte[] kemSuiteId = ObjectEquality.concat(suiteParts);
                    NamedVariant hkdf = (NamedVariant) publicKey.second;
                    // The shared-secret length equals the HMAC output length; for example, an
                    // hkdf.name of HmacSHA256 gives 32.
                    int macLength = Mac.getInstance(hkdf.name).getMacLength();
                    byte[] versionLabel = labeledIkm[0] = HpkeConstants.SUITE_PREFIX;
                    labeledIkm[1] = kemSuiteId;
                    labeledIkm[2] = "eae_prk".getBytes(ByteArrays.UTF_8);
                    labeledIkm[3] = dh;
                    // Labeled extract over SUITE_PREFIX, the suite id, "eae_prk" and the DH output
                    // with a null second argument. Then a labeled expand to macLength bytes over a
                    // kemLabel length prefix, SUITE_PREFIX, the suite id, "shared_secret" and
                    // kemContext.
                    sharedSecret = hkdf.expand(macLength, hkdf.extract(ObjectEquality.concat(labeledIkm), null),
                            ObjectEquality.concat(HpkeConstants.kemLabel(2, macLength), versionLabel, kemSuiteId,
                                    "shared_secret".getBytes(ByteArrays.UTF_8), kemContext));
                    break;
                }
            default:
                {
                    byte[][] labeledIkm = new byte[4][];
                    byte[] recipientKeyBytes = ((KeyVariant) privateKey.first).getBytes();
                    // Here the DH output comes from the KeyDeriver in publicKey.second, applied to
                    // the raw private bytes and the encapsulated key.
                    byte[] dh = ((KeyDeriver) publicKey.second).deriveKey(recipientKeyBytes, encapsulated);
                    byte[] kemContext = ObjectEquality.concat(encapsulated, ((KeyVariant) privateKey.second).getBytes());
                    byte[][] suiteParts = new byte[2][];
                    // Unlike the NIST branch, the KEM id is the fixed DEFAULT_KEM_ID, and the HKDF
                    // comes from publicKey.first.
                    byte[] kemIdBytes = HpkeConstants.DEFAULT_KEM_ID;
                    suiteParts[0] = HpkeConstants.KEM_PREFIX;
                    suiteParts[1] = kemIdBytes;
                    byte[] kemSuiteId = ObjectEquality.concat(suiteParts);
                    NamedVariant hkdf = (NamedVariant) publicKey.first;
                    int macLength = Mac.getInstance(hkdf.name).getMacLength();
                    byte[] versionLabel = labeledIkm[0] = HpkeConstants.SUITE_PREFIX;
                    labeledIkm[1] = kemSuiteId;
                    labeledIkm[2] = "eae_prk".getBytes(ByteArrays.UTF_8);
                    labeledIkm[3] = dh;
                    // This is the same labeled extract and expand as in the NIST branch.
                    sharedSecret = hkdf.expand(macLength, hkdf.extract(ObjectEquality.concat(labeledIkm), null),
                            ObjectEquality.concat(HpkeConstants.kemLabel(2, macLength), versionLabel, kemSuiteId,
                                    "shared_secret".getBytes(ByteArrays.UTF_8), kemContext));
                    break;
                }
        }
        byte[][] keyInfo = new byte[5][];
        byte[][] nonceInfo = new byte[5][];
        byte[][] hash = new byte[3][];
        hash[0] = HpkeConstants.HASH_PREFIX;
        byte[][] psk = new byte[4][];
        byte[][] secret = new byte[4][];
        byte[][] context = new byte[4][];
        byte[] kemId = publicKey.getHpkeKemId();
        byte[] kdfId = kdf.getKdfId();
        byte[] aeadId = aead.getNonce();
        context[0] = HpkeConstants.MODE_PREFIX;
        context[1] = kemId;
        context[2] = kdfId;
        context[3] = aeadId;
        // hpkeContext is MODE_PREFIX followed by the KEM, KDF and AEAD ids; every later label puts
        // it right after SUITE_PREFIX.
        byte[] hpkeContext = ObjectEquality.concat(context);
        byte[] empty = HpkeConstants.EMPTY_PSK;
        byte[] pskHash = EncryptedAccountStore.EMPTY_BYTES;
        byte[] prefix = HpkeConstants.SUITE_PREFIX;
        psk[0] = prefix;
        psk[1] = hpkeContext;
        psk[2] = "psk_id_hash".getBytes(ByteArrays.UTF_8);
        psk[3] = pskHash;
        secret[0] = prefix;
        secret[1] = hpkeContext;
        // The psk-id hash is an extract over the labeled "psk_id_hash" input ending in pskHash,
        // with EMPTY_PSK as the second argument.
        byte[] pskHashFull = kdf.extract(ObjectEquality.concat(psk), empty);
        secret[2] = "info_hash".getBytes(ByteArrays.UTF_8);
        secret[3] = info;
        hash[1] = pskHashFull;
        // The info hash is an extract over the labeled "info_hash" input ending in associatedData.
        hash[2] = kdf.extract(ObjectEquality.concat(secret), empty);
        // Concatenates HASH_PREFIX, the psk-id hash and the info hash; this is the info tail for
        // both the key expand and the nonce expand.
        byte[] hpkeContextWithHash = ObjectEquality.concat(hash);
        context = new byte[4][];
        context[0] = prefix;
        context[1] = hpkeContext;
        byte[] pskSecret = "secret".getBytes(ByteArrays.UTF_8);
        context[2] = pskSecret;
        context[3] = pskHash;
        // The pseudorandom key is an extract with the labeled "secret" input as the first argument
        // and the KEM shared secret as the second.
        byte[] prk = kdf.extract(ObjectEquality.concat(context), sharedSecret);
        // The AEAD key length is taken from aead.getNonceSize().
        int keyLen = aead.getNonceSize();
        keyInfo[0] = HpkeConstants.kemLabel(2, keyLen);
        keyInfo[1] = prefix;
        keyInfo[2] = hpkeContext;
        byte[] keyLabel = "key".getBytes(ByteArrays.UTF_8);
        keyInfo[3] = keyLabel;
        keyInfo[4] = hpkeContextWithHash;
        // The key is expanded from prk to keyLen bytes, with kemLabel(2, keyLen) at the front of
        // the info.
        byte[] key = kdf.expand(keyLen, prk, ObjectEquality.concat(keyInfo));
        nonceInfo[0] = HpkeConstants.kemLabel(2, 12);
        nonceInfo[1] = prefix;
        nonceInfo[2] = hpkeContext;
        byte[] nonceLabel = "base_nonce".getBytes(ByteArrays.UTF_8);
        nonceInfo[3] = nonceLabel;
        nonceInfo[4] = hpkeContextWithHash;
        // The base nonce is always 12 bytes long.
        byte[] nonce = kdf.expand(12, prk, ObjectEquality.concat(nonceInfo));
        // The limit is 2^96 − 1, the largest counter that fits in 12 bytes (12 × 8 = 96 bits).
        BigInteger maxValue = BigInteger.ONE.shiftLeft(12*8).subtract(BigInteger.ONE);
        // A new holder is made on every call; its primary field is cast to NonceCipher for the
        // final call.
        EncryptedAccountStore nonceCipher = new EncryptedAccountStore(key, nonce, maxValue, this.aead);
        NonceCipher recipientAead = (NonceCipher) nonceCipher.primary;
        byte[] sequenceNonce;
        // The nonce is the base nonce XOR the sequence number (context), which may not pass its limit (secondary).
        synchronized (nonceCipher) {
            // toFixedLength encodes the counter into 12 bytes. The XOR is computed before the
            // limit check, but it is thrown away if the check fails.
            sequenceNonce = ObjectEquality.xor(nonce, BigIntegerCodec.toFixedLength(12, (BigInteger) nonceCipher.context));
            if (((BigInteger) nonceCipher.context).compareTo((BigInteger) nonceCipher.secondary) >= 0) {
                throw new GeneralSecurityException("message limit reached");
            }
            nonceCipher.context = ((BigInteger) nonceCipher.context).add(BigInteger.ONE);
        }
        // The AEAD gets the key, the per-message nonce, the whole ciphertext and the offset where
        // the body starts (prefix length plus encapsulated length).
        return recipientAead.seal(key, sequenceNonce, ciphertext, outputPrefix.length + encapsulatedLength, EMPTY_BYTES);
    }
}
