/*
 * Turns HPKE proto messages into parameter and key objects. parseParameters reads a key format for
 * the private key type URL. createKey reads a public key when kind is 2, and a private key for any
 * other kind. Both check the type URL first, then parse. Enum numbers go through lookup, and
 * output prefix types go through toVariant.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;

/** HPKE from proto form: kind 1 reads parameters, 2 a public key, 3 a private key (see HpkeSerializerFn). */
public final class HpkeParserFn implements ResourceRef, KeyTypeFactory {
    /**
     * Indexed by the proto KDF number. Slot 0 holds null, and lookup never returns it because
     * numbers below 1 are refused.
     */
    private static final HpkeKdfAlgorithm[] KDFS = {null, HpkeKdfAlgorithm.HKDF_SHA256, HpkeKdfAlgorithm.HKDF_SHA384, HpkeKdfAlgorithm.HKDF_SHA512};
    /**
     * Indexed by the proto AEAD number: 1 is AES_128_GCM, 2 AES_256_GCM, 3 CHACHA20_POLY1305.
     */
    private static final HpkeAeadAlgorithm[] AEADS = {null, HpkeAeadAlgorithm.AES_128_GCM, HpkeAeadAlgorithm.AES_256_GCM, HpkeAeadAlgorithm.CHACHA20_POLY1305};

    /**
     * Only the value 2 changes behaviour: it selects the public-key type URL and parser in
     * createKey.
     */
    private final int kind;

    public HpkeParserFn(int kind) {
        this.kind = kind;
    }

    /** LEGACY keys parse as CRUNCHY: both put the legacy prefix in front. */
    private static KeyVariant toVariant(OutputPrefixType outputPrefixType) throws GeneralSecurityException {
        if (outputPrefixType == OutputPrefixType.TINK) {
            return KeyVariant.TINK;
        }
        if (outputPrefixType == OutputPrefixType.CRUNCHY || outputPrefixType == OutputPrefixType.LEGACY) {
            return KeyVariant.CRUNCHY;
        }
        if (outputPrefixType == OutputPrefixType.RAW) {
            return KeyVariant.NO_PREFIX;
        }
        // Any prefix type other than TINK, CRUNCHY, LEGACY or RAW ends up here.
        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType);
    }

    private static <T> T lookup(T[] values, int number, String what) throws GeneralSecurityException {
        // For example, KDF number 2 gives HKDF_SHA384. A number of 0, or of 4 with this four-slot
        // table, throws.
        if (number < 1 || number >= values.length) {
            throw new GeneralSecurityException("Unrecognized HPKE " + what + ": " + number);
        }
        return values[number];
    }

    private static HpkeParams fromProto(HpkeParamsProto proto, OutputPrefixType outputPrefixType) throws GeneralSecurityException {
        // Each enum number is checked on its own, and the first one out of range sets the error
        // message.
        return new HpkeParams(lookup(HpkeSerializerFn.KEMS, proto.getKem(), "KEM"), lookup(KDFS, proto.getKdf(), "KDF"),
                lookup(AEADS, proto.getAead(), "AEAD"), toVariant(outputPrefixType));
    }

    private static HpkePubKey fromProto(HpkePublicKeyProto proto, TokenVerifier serialization) throws GeneralSecurityException {
        // Keys with a nonzero version are refused before the params are read.
        if (proto.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 keys are accepted");
        }
        // The id requirement and output prefix type come from the serialization wrapper, not from
        // the proto.
        return HpkePubKey.create(fromProto(proto.getParams(), serialization.outputPrefixType),
                KeyVariant.of(proto.getPublicKey().toByteArray()), serialization.idRequirement);
    }

    @Override
    public Source parseParameters(EncryptedAccountStore serialized) throws GeneralSecurityException {
        // Parameters are read only under the private key type URL; any other URL is a caller error
        // and throws IllegalArgumentException.
        if (!HpkeSerializerFn.PRIVATE_TYPE_URL.equals(serialized.secondary)) {
            throw new IllegalArgumentException("Wrong type URL in call to HpkeProtoSerialization.parseParameters: " + serialized.secondary);
        }
        try {
            HpkeKeyFormatProto format = HpkeKeyFormatProto.parseFrom((ByteString2) serialized.primary, EmptyMapHolder.INSTANCE);
            // The output prefix type comes from the serialized context, not from the parsed
            // format.
            return fromProto(format.getParams(), (OutputPrefixType) serialized.context);
        } catch (ParseIOException e) {
            throw new GeneralSecurityException("Parsing HpkeParameters failed: ", e);
        }
    }

    @Override
    public ObjectEquality createKey(TokenVerifier serialization) throws GeneralSecurityException {
        // Any kind other than 2 expects the private key type URL, so kinds 1 and 3 behave alike
        // here.
        String expected = kind == 2 ? HpkeSerializerFn.PUBLIC_TYPE_URL : HpkeSerializerFn.PRIVATE_TYPE_URL;
        if (!expected.equals(serialization.typeUrl)) {
            throw new IllegalArgumentException("Wrong type URL in call to HpkeProtoSerialization.parseKey: " + serialization.typeUrl);
        }
        try {
            if (kind == 2) {
                return fromProto(HpkePublicKeyProto.parseFrom(serialization.value, EmptyMapHolder.INSTANCE), serialization);
            }
            // A private key message nests its public key, which is parsed with the same checks as
            // a standalone one.
            HpkePrivateKeyProto key = HpkePrivateKeyProto.parseFrom(serialization.value, EmptyMapHolder.INSTANCE);
            // The private key's own version is checked separately from the nested public key's
            // version.
            if (key.getVersion() != 0) {
                throw new GeneralSecurityException("Only version 0 keys are accepted");
            }
            return HpkePrivKey.create(fromProto(key.getPublicKey(), serialization),
                    new DetailInfo(KeyVariant.of(key.getPrivateKey().toByteArray()), 12));
        } catch (ParseIOException e) {
            // Either the public or the private parse can fail here, and both report the same
            // message.
            throw new GeneralSecurityException("Parsing HpkeKey failed");
        }
    }
}
