/*
 * Converts AES-EAX parameters and keys to and from their protobuf messages under a fixed type URL.
 * Parameters travel as an EncryptedAccountStore with the serialized AesEaxKeyFormat. Keys travel
 * as a TokenVerifier with the serialized AesEaxKeyMessage and id requirement. Both parse methods
 * rebuild parameters through AesEaxParametersBuilder, so its size checks apply to all parsed
 * input.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;

/** AES-EAX keys and parameters to and from their proto form. */
public abstract class AesEaxSerialization {
    private static final String TYPE_URL = "type.googleapis.com/google.crypto.tink.AesEaxKey";

    /**
     * Any variant other than TINK, CRUNCHY or NO_PREFIX, including null, throws.
     */
    private static OutputPrefixType toOutputPrefixType(KeyVariant variant) throws GeneralSecurityException {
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

    /** LEGACY keys parse as CRUNCHY: both put the legacy prefix in front. */
    private static KeyVariant toVariant(OutputPrefixType outputPrefixType) throws GeneralSecurityException {
        // LEGACY does not survive a round trip: it parses to CRUNCHY and serializes back as
        // CRUNCHY.
        if (outputPrefixType == OutputPrefixType.TINK) {
            return KeyVariant.TINK;
        }
        if (outputPrefixType == OutputPrefixType.CRUNCHY || outputPrefixType == OutputPrefixType.LEGACY) {
            return KeyVariant.CRUNCHY;
        }
        if (outputPrefixType == OutputPrefixType.RAW) {
            return KeyVariant.NO_PREFIX;
        }
        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType);
    }

    private static AesEaxParamsProto toProtoParams(AesEaxParameters parameters) {
        MessageBuilder builder = AesEaxParamsProto.newBuilder();
        // Each write through builder.instance follows a copyOnWrite call, the order every setter
        // call in this class keeps.
        builder.copyOnWrite();
        AesEaxParamsProto.setIvSize((AesEaxParamsProto) builder.instance, parameters.ivSize);
        return (AesEaxParamsProto) builder.build();
    }

    /**
     * Sizes are checked by the builder setters, so keySize 20 or ivSize 8 throws
     * InvalidAlgorithmParameterException, a GeneralSecurityException. The tag is always the
     * default, and an unknown prefix type fails in toVariant.
     */
    private static AesEaxParameters toParameters(int keySize, int ivSize, OutputPrefixType outputPrefixType) throws GeneralSecurityException {
        AesEaxParametersBuilder builder = new AesEaxParametersBuilder();
        builder.setKeySize(keySize);
        builder.setIvSize(ivSize);
        builder.useDefaultTagSize();
        builder.variant = toVariant(outputPrefixType);
        return builder.build();
    }

    public static EncryptedAccountStore serializeParameters(AesEaxParameters parameters) throws GeneralSecurityException {
        MessageBuilder builder = AesEaxKeyFormat.newBuilder();
        AesEaxParamsProto params = toProtoParams(parameters);
        builder.copyOnWrite();
        AesEaxKeyFormat.setParams((AesEaxKeyFormat) builder.instance, params);
        builder.copyOnWrite();
        AesEaxKeyFormat.setKeySize((AesEaxKeyFormat) builder.instance, parameters.keySize);
        return EncryptedAccountStore.create(TYPE_URL, toOutputPrefixType(parameters.variant), ((AesEaxKeyFormat) builder.build()).toByteString());
    }

    /**
     * Reads the type URL from secondary, the format bytes from primary and the output prefix type
     * from context. A wrong URL throws IllegalArgumentException rather than
     * GeneralSecurityException.
     */
    public static AesEaxParameters parseParameters(EncryptedAccountStore serialization) throws GeneralSecurityException {
        if (!TYPE_URL.equals(serialization.secondary)) {
            throw new IllegalArgumentException("Wrong type URL in call to AesEaxProtoSerialization.parseParameters: " + serialization.secondary);
        }
        AesEaxKeyFormat format;
        try {
            format = AesEaxKeyFormat.parseFrom((ByteString2) serialization.primary, EmptyMapHolder.INSTANCE);
        } catch (ParseIOException e) {
            throw new GeneralSecurityException("Parsing AesEaxParameters failed: ", e);
        }
        // An unset params in the bytes reads as IV size 0, which setIvSize then rejects.
        return toParameters(format.getKeySize(), format.getParams().getIvSize(), (OutputPrefixType) serialization.context);
    }

    /**
     * The key size is not stored in the message; it is the length of the key value. So a 32-byte
     * value yields 32-byte parameters, and a 20-byte value is rejected by setKeySize.
     */
    public static AesEaxKeyProto parseKey(TokenVerifier serialization) throws GeneralSecurityException {
        if (!TYPE_URL.equals(serialization.typeUrl)) {
            throw new IllegalArgumentException("Wrong type URL in call to AesEaxProtoSerialization.parseKey");
        }
        AesEaxKeyMessage key;
        try {
            key = AesEaxKeyMessage.parseFrom(serialization.value, EmptyMapHolder.INSTANCE);
        } catch (ParseIOException e) {
            throw new GeneralSecurityException("Parsing AesEaxKey failed");
        }
        if (key.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 keys are accepted");
        }
        byte[] keyBytes = key.getKeyValue().toByteArray();
        // The store object serves as a key builder here: primary takes the parameters, secondary
        // the wrapped key bytes and context the id requirement. The build call then returns the
        // AesEaxKeyProto.
        EncryptedAccountStore builder = new EncryptedAccountStore(19, false);
        builder.primary = toParameters(keyBytes.length, key.getParams().getIvSize(), serialization.outputPrefixType);
        builder.secondary = new DetailInfo(KeyVariant.of(keyBytes), 12);
        builder.context = serialization.idRequirement;
        return builder.build$com$google$crypto$tink$proto$AesEaxKeyFormat();
    }

    public static TokenVerifier serializeKey(AesEaxKeyProto key) throws GeneralSecurityException {
        MessageBuilder builder = AesEaxKeyMessage.newBuilder();
        AesEaxParamsProto params = toProtoParams(key.parameters);
        // The key bytes are copied into a ByteString2 over their full length from offset 0.
        // Version is left at 0, which parseKey requires.
        byte[] keyBytes = ((KeyVariant) key.keyBytes.value).getBytes();
        builder.copyOnWrite();
        AesEaxKeyMessage.setParams((AesEaxKeyMessage) builder.instance, params);
        builder.copyOnWrite();
        AesEaxKeyMessage.setKeyValue((AesEaxKeyMessage) builder.instance, ByteString2.copyFrom(0, keyBytes.length, keyBytes));
        return TokenVerifier.create(TYPE_URL, ((AesEaxKeyMessage) builder.build()).toByteString(), KeyPrefixType.SYMMETRIC,
                toOutputPrefixType(key.parameters.variant), key.idRequirement);
    }
}
