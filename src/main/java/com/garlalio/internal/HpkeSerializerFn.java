/*
 * Turns HPKE parameters and keys into their serialized proto forms. getPrimitive wraps parameters
 * in a key format message under the private key type URL. createPrimitive serializes a public key
 * when kind is 1 and a private key for any other kind. Both key paths share toProto, which nests
 * the parameters message in the public key message and that one in the private key message. Each
 * result carries the output prefix type mapped from the variant, along with the key's id
 * requirement.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;

/**
 * HPKE to proto form. Kind 0 serializes parameters (as a key format), 1 a public key, 2 a private
 * key. HpkeParserFn reads these forms back.
 */
public final class HpkeSerializerFn implements PrimitiveProvider2, PrimitiveFactory {
    static final String PRIVATE_TYPE_URL = "type.googleapis.com/google.crypto.tink.HpkePrivateKey";
    static final String PUBLIC_TYPE_URL = "type.googleapis.com/google.crypto.tink.HpkePublicKey";
    /** The proto enum numbers of the KEMs, in this order. */
    static final HpkeKemAlgorithm[] KEMS = {null, HpkeKemAlgorithm.X25519_KEM, HpkeKemAlgorithm.P256_KEM,
            HpkeKemAlgorithm.P384_KEM, HpkeKemAlgorithm.P521_KEM, HpkeKemAlgorithm.XWING_KEM};

    /**
     * Only createPrimitive reads this, and only to tell 1 apart from every other value.
     */
    private final int kind;

    public HpkeSerializerFn(int kind) {
        this.kind = kind;
    }

    /**
     * Any variant other than these three, including null, throws.
     */
    static OutputPrefixType toOutputPrefixType(KeyVariant variant) throws GeneralSecurityException {
        if (variant == KeyVariant.TINK) {
            return OutputPrefixType.TINK;
        }
        if (variant == KeyVariant.CRUNCHY) {
            return OutputPrefixType.CRUNCHY;
        }
        if (variant == KeyVariant.NO_PREFIX) {
            return OutputPrefixType.RAW;
        }
        throw new GeneralSecurityException("Unable to serialize variant: " + variant);
    }

    /** The KDF and AEAD proto numbers are their HPKE ids (1 to 3); export-only is not serialized. */
    static HpkeParamsProto toProto(HpkeParams params) throws GeneralSecurityException {
        // The KEM's position in KEMS is its proto number. indexOf gives -1 for a KEM missing from
        // the table and 0 for a null kemId, and both are refused below; P384_KEM gives 3.
        int kem = java.util.Arrays.asList(KEMS).indexOf(params.kemId);
        // AEAD ids above 3 are refused, so export-only parameters cannot be serialized. KDF and
        // AEAD ids are written unchanged.
        if (kem < 1 || params.aeadId.id > 3) {
            throw new GeneralSecurityException("Unable to serialize " + params);
        }
        MessageBuilder builder = HpkeParamsProto.newBuilder();
        builder.copyOnWrite();
        HpkeParamsProto.set((HpkeParamsProto) builder.instance, kem, params.kdfId.id, params.aeadId.id);
        return (HpkeParamsProto) builder.build();
    }

    static HpkePublicKeyProto toProto(HpkePubKey key) throws GeneralSecurityException {
        byte[] publicKey = key.params2.getBytes();
        MessageBuilder builder = HpkePublicKeyProto.newBuilder();
        builder.copyOnWrite();
        HpkePublicKeyProto.set((HpkePublicKeyProto) builder.instance, toProto(key.params), ByteString2.copyFrom(0, publicKey.length, publicKey));
        return (HpkePublicKeyProto) builder.build();
    }

    @Override
    public EncryptedAccountStore getPrimitive(Source source) throws GeneralSecurityException {
        HpkeParams params = (HpkeParams) source;
        MessageBuilder builder = HpkeKeyFormatProto.newBuilder();
        builder.copyOnWrite();
        HpkeKeyFormatProto.setParams((HpkeKeyFormatProto) builder.instance, toProto(params));
        // Parameters are always filed under the private key type URL, whatever kind this
        // serializer has.
        return EncryptedAccountStore.create(PRIVATE_TYPE_URL, toOutputPrefixType(params.variant), ((HpkeKeyFormatProto) builder.build()).toByteString());
    }

    @Override
    public TokenVerifier createPrimitive(ObjectEquality input) throws GeneralSecurityException {
        // Kind 1 takes the public path. Kinds 0 and 2 both fall through to the private path, so
        // input must then be an HpkePrivKey or the cast fails.
        if (kind == 1) {
            HpkePubKey key = (HpkePubKey) input;
            return TokenVerifier.create(PUBLIC_TYPE_URL, toProto(key).toByteString(), KeyPrefixType.ASYMMETRIC_PUBLIC,
                    toOutputPrefixType(key.params.variant), key.idRequirement);
        }
        HpkePrivKey key = (HpkePrivKey) input;
        byte[] privateKey = ((KeyVariant) key.privateKeyData.value).getBytes();
        MessageBuilder builder = HpkePrivateKeyProto.newBuilder();
        builder.copyOnWrite();
        // The whole public key message is nested here, so the private form also carries the
        // parameters and the public bytes.
        HpkePrivateKeyProto.set((HpkePrivateKeyProto) builder.instance, toProto(key.publicKey), ByteString2.copyFrom(0, privateKey.length, privateKey));
        return TokenVerifier.create(PRIVATE_TYPE_URL, ((HpkePrivateKeyProto) builder.build()).toByteString(), KeyPrefixType.ASYMMETRIC_PRIVATE,
                toOutputPrefixType(key.publicKey.params.variant), key.publicKey.idRequirement);
    }
}
