package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.Arrays;

/**
 * One class for several Tink roles, picked by kind. Kinds 5, 6 and 7 make hybrid encryption from a
 * public key: ECIES, HPKE (X-Wing through Conscrypt) and a legacy serialized key; kinds 8, 9 and 10
 * hybrid decryption from a private key: ECIES, HPKE and a legacy key; kind 11 the legacy primitive
 * of class Placeholder. Kind 12 is X25519 in Java, for when the provider has no XDH.
 */
public final class KeyParamsFactory implements KeyConverter, KeyDeriver {
    public final int kind;

    public KeyParamsFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object toPrimitive(ObjectEquality key) throws GeneralSecurityException {
        switch (kind) {
            case 5:
                return EciesHybridEncrypt.create((EciesPublicKey) key);
            case 6: {
                HpkePubKey hpkeKey = (HpkePubKey) key;
                return hpkeKey.params.kemId == HpkeKemAlgorithm.XWING_KEM ? XWingSupport.forPublicKey(hpkeKey) : HpkeHybridEncrypt.create(hpkeKey);
            }
            case 8:
                return EciesHybridDecrypt.create((EciesPrivateKey) key);
            case 9:
                return HpkeHybridDecrypt.create((HpkePrivKey) key);
            case 10: {
                TokenVerifier serialization = ((LegacyKeyData) key).serialization;
                ByteTransform raw = (ByteTransform) KeyManagerRegistry.INSTANCE.getKeyManager(ByteTransform.class, serialization.typeUrl)
                        .getPrimitive(serialization.value);
                byte[] prefix = BrowserHelper.getVariantForPrefix(serialization.outputPrefixType, serialization.idRequirement).getBytes();
                return (ByteTransform) (ciphertext, contextInfo) -> {
                    if (!ByteArrays.startsWith(prefix, ciphertext)) {
                        throw new GeneralSecurityException("Invalid ciphertext (output prefix mismatch)");
                    }
                    return raw.transform(Arrays.copyOfRange(ciphertext, prefix.length, ciphertext.length), contextInfo);
                };
            }
            default: {
                // Kinds 7 and 11: the raw primitive has no method to put an output prefix on, so
                // only RAW legacy keys are served.
                TokenVerifier serialization = ((LegacyKeyData) key).serialization;
                if (serialization.outputPrefixType != OutputPrefixType.RAW) {
                    throw new GeneralSecurityException("Legacy keys of this primitive must have the RAW output prefix");
                }
                Class primitiveClass = kind == 7 ? EmptyMarker3.class : Placeholder.class;
                return KeyManagerRegistry.INSTANCE.getKeyManager(primitiveClass, serialization.typeUrl).getPrimitive(serialization.value);
            }
        }
    }

    /** X25519 of a private key and a peer's public key (both 32 bytes). */
    @Override
    public byte[] deriveKey(byte[] privateKey, byte[] peerPublicKey) throws InvalidKeyException {
        return AndroidUtil.x25519(privateKey, peerPublicKey);
    }
}
