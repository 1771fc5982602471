/*
 * Converts ChaCha20-Poly1305 parameters and keys between their objects and their serialized proto
 * form, tagged with one type URL. The variant and the output prefix type map onto each other: TINK
 * to TINK, CRUNCHY to CRUNCHY and NO_PREFIX to RAW, with LEGACY also read as CRUNCHY. A LEGACY key
 * that is read in and written back out therefore comes out as CRUNCHY.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;

/** ChaCha20-Poly1305 keys and parameters to and from their proto form. */
public abstract class ChaCha20Poly1305Serialization {
    private static final String TYPE_URL = "type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key";

    public static OutputPrefixType toOutputPrefixType(NamedVariant variant) throws GeneralSecurityException {
        if (variant == NamedVariant.TINK_1) {
            return OutputPrefixType.TINK;
        }
        if (variant == NamedVariant.CRUNCHY_1) {
            return OutputPrefixType.CRUNCHY;
        }
        if (variant == NamedVariant.NO_PREFIX_1) {
            return OutputPrefixType.RAW;
        }
        throw new GeneralSecurityException("Unable to serialize variant: " + variant);
    }

    /** LEGACY keys parse as CRUNCHY: both put the legacy prefix in front. */
    private static NamedVariant toVariant(OutputPrefixType outputPrefixType) throws GeneralSecurityException {
        if (outputPrefixType == OutputPrefixType.TINK) {
            return NamedVariant.TINK_1;
        }
        if (outputPrefixType == OutputPrefixType.CRUNCHY || outputPrefixType == OutputPrefixType.LEGACY) {
            return NamedVariant.CRUNCHY_1;
        }
        if (outputPrefixType == OutputPrefixType.RAW) {
            return NamedVariant.NO_PREFIX_1;
        }
        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType);
    }

    public static ChaCha20Poly1305Parameters parseParameters(EncryptedAccountStore serialization) throws GeneralSecurityException {
        // A wrong type URL throws IllegalArgumentException rather than GeneralSecurityException,
        // so code that catches only the latter does not see it.
        if (!TYPE_URL.equals(serialization.secondary)) {
            throw new IllegalArgumentException("Wrong type URL in call to ChaCha20Poly1305ProtoSerialization.parseParameters: " + serialization.secondary);
        }
        try {
            // The parsed message is discarded: the parse only checks that the bytes form a valid
            // message, and the variant comes from serialization.context alone.
            EmptyMessage.parseFrom((ByteString2) serialization.primary, EmptyMapHolder.INSTANCE);
        } catch (ParseIOException e) {
            throw new GeneralSecurityException("Parsing ChaCha20Poly1305Parameters failed: ", e);
        }
        return new ChaCha20Poly1305Parameters(toVariant((OutputPrefixType) serialization.context));
    }

    public static ChaCha20Poly1305Key parseKey(TokenVerifier serialization) throws GeneralSecurityException {
        if (!TYPE_URL.equals(serialization.typeUrl)) {
            throw new IllegalArgumentException("Wrong type URL in call to ChaCha20Poly1305ProtoSerialization.parseKey");
        }
        ProtoKeyFormat key;
        try {
            key = ProtoKeyFormat.parseFrom(serialization.value, EmptyMapHolder.INSTANCE);
        } catch (ParseIOException e) {
            throw new GeneralSecurityException("Parsing ChaCha20Poly1305Key failed");
        }
        // Only version 0 is accepted. The key bytes then go to create, which refuses any length
        // other than 32 and checks the id against the variant.
        if (key.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 keys are accepted");
        }
        return ChaCha20Poly1305Key.create(toVariant(serialization.outputPrefixType),
                new DetailInfo(KeyVariant.of(key.getEncodedParams().toByteArray()), 12), serialization.idRequirement);
    }

    public static TokenVerifier serializeKey(ChaCha20Poly1305Key key) throws GeneralSecurityException {
        MessageBuilder builder = ProtoKeyFormat.newBuilder();
        byte[] keyBytes = ((KeyVariant) key.keyBytes.value).getBytes();
        // copyOnWrite comes before the setter so that the write lands in the builder's own
        // instance.
        builder.copyOnWrite();
        ProtoKeyFormat.setParams((ProtoKeyFormat) builder.instance, ByteString2.copyFrom(0, keyBytes.length, keyBytes));
        // The serialized key is typed SYMMETRIC and keeps the key's id requirement, with its
        // prefix type taken from the variant.
        return TokenVerifier.create(TYPE_URL, ((ProtoKeyFormat) builder.build()).toByteString(), KeyPrefixType.SYMMETRIC,
                toOutputPrefixType(key.parameters.variant), key.idRequirement);
    }
}
