/*
 * Converts AES-GCM-SIV parameters and keys to and from their protobuf messages under a fixed type
 * URL. Parameters travel as an EncryptedAccountStore with the serialized AesGcmSivKeyFormat. Keys
 * travel as a TokenVerifier with the serialized ProtoKeyFormat and id requirement. Both parse
 * methods reject a non-zero version and any key size but 16 or 32 bytes before building their
 * result.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;

/** AES-GCM-SIV keys and parameters to and from their proto form. */
public abstract class AesGcmSivSerialization {
    private static final String TYPE_URL = "type.googleapis.com/google.crypto.tink.AesGcmSivKey";

    /**
     * Null or any variant outside the three GCM_SIV ones throws.
     */
    private static OutputPrefixType toOutputPrefixType(KeyMaterialType variant) throws GeneralSecurityException {
        if (variant == KeyMaterialType.GCM_SIV_TINK) {
            return OutputPrefixType.TINK;
        }
        if (variant == KeyMaterialType.GCM_SIV_CRUNCHY) {
            return OutputPrefixType.CRUNCHY;
        }
        if (variant == KeyMaterialType.GCM_SIV_NO_PREFIX) {
            return OutputPrefixType.RAW;
        }
        throw new GeneralSecurityException("Unable to serialize variant: " + variant);
    }

    /** LEGACY keys parse as CRUNCHY: both put the legacy prefix in front. */
    private static KeyMaterialType toVariant(OutputPrefixType outputPrefixType) throws GeneralSecurityException {
        // LEGACY does not survive a round trip: it parses to GCM_SIV_CRUNCHY and serializes back
        // as CRUNCHY.
        if (outputPrefixType == OutputPrefixType.TINK) {
            return KeyMaterialType.GCM_SIV_TINK;
        }
        if (outputPrefixType == OutputPrefixType.CRUNCHY || outputPrefixType == OutputPrefixType.LEGACY) {
            return KeyMaterialType.GCM_SIV_CRUNCHY;
        }
        if (outputPrefixType == OutputPrefixType.RAW) {
            return KeyMaterialType.GCM_SIV_NO_PREFIX;
        }
        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType);
    }

    private static void checkKeySize(int keySize) throws GeneralSecurityException {
        // A 24-byte key fails here, matching the AesGcmSivCipher constructor's 16-or-32 check.
        if (keySize != 16 && keySize != 32) {
            throw new GeneralSecurityException(String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported", keySize));
        }
    }

    /**
     * Only the key size is written, and version keeps its initial 0, as parseParameters requires.
     */
    public static EncryptedAccountStore serializeParameters(AesGcmSivParameters parameters) throws GeneralSecurityException {
        MessageBuilder builder = AesGcmSivKeyFormat.newBuilder();
        builder.copyOnWrite();
        AesGcmSivKeyFormat.setKeySize((AesGcmSivKeyFormat) builder.instance, parameters.keySize);
        return EncryptedAccountStore.create(TYPE_URL, toOutputPrefixType(parameters.variant),
                ((AesGcmSivKeyFormat) builder.build()).toByteString());
    }

    public static AesGcmSivParameters parseParameters(EncryptedAccountStore serialization) throws GeneralSecurityException {
        // A wrong type URL, read from secondary, throws IllegalArgumentException rather than
        // GeneralSecurityException.
        if (!TYPE_URL.equals(serialization.secondary)) {
            throw new IllegalArgumentException("Wrong type URL in call to AesGcmSivProtoSerialization.parseParameters: " + serialization.secondary);
        }
        AesGcmSivKeyFormat format;
        try {
            format = AesGcmSivKeyFormat.parseFrom((ByteString2) serialization.primary, EmptyMapHolder.INSTANCE);
        } catch (ParseIOException e) {
            throw new GeneralSecurityException("Parsing AesGcmSivParameters failed: ", e);
        }
        // Version is checked before size, so a version 1 format with a 20-byte size reports the
        // version.
        if (format.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 parameters are accepted");
        }
        checkKeySize(format.getKeySize());
        // The output prefix type comes from context, cast to OutputPrefixType.
        return new AesGcmSivParameters(format.getKeySize(), toVariant((OutputPrefixType) serialization.context));
    }

    public static CipherParams parseKey(TokenVerifier serialization) throws GeneralSecurityException {
        if (!TYPE_URL.equals(serialization.typeUrl)) {
            throw new IllegalArgumentException("Wrong type URL in call to AesGcmSivProtoSerialization.parseKey");
        }
        ProtoKeyFormat key;
        try {
            key = ProtoKeyFormat.parseFrom(serialization.value, EmptyMapHolder.INSTANCE);
        } catch (ParseIOException e) {
            throw new GeneralSecurityException("Parsing AesGcmSivKey failed");
        }
        if (key.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 keys are accepted");
        }
        // The bytes behind getEncodedParams are the key itself, and their length is the key size.
        // So 32 bytes yield 32-byte parameters, and 24 bytes are rejected.
        byte[] keyBytes = key.getEncodedParams().toByteArray();
        checkKeySize(keyBytes.length);
        // The store acts as a key builder: primary takes the parameters, secondary the wrapped key
        // bytes and context the id requirement. The build call then returns the CipherParams key.
        EncryptedAccountStore builder = new EncryptedAccountStore(21, false);
        builder.primary = new AesGcmSivParameters(keyBytes.length, toVariant(serialization.outputPrefixType));
        builder.secondary = new DetailInfo(KeyVariant.of(keyBytes), 12);
        builder.context = serialization.idRequirement;
        return builder.build$com$google$crypto$tink$proto$AesGcmSivKeyFormat();
    }

    public static TokenVerifier serializeKey(CipherParams key) throws GeneralSecurityException {
        MessageBuilder builder = ProtoKeyFormat.newBuilder();
        // Key bytes come from the key's detailInfo value, the variant from its source cast to
        // AesGcmSivParameters, and the id requirement from its identifier.
        byte[] keyBytes = ((KeyVariant) key.detailInfo.value).getBytes();
        builder.copyOnWrite();
        ProtoKeyFormat.setParams((ProtoKeyFormat) builder.instance, ByteString2.copyFrom(0, keyBytes.length, keyBytes));
        return TokenVerifier.create(TYPE_URL, ((ProtoKeyFormat) builder.build()).toByteString(), KeyPrefixType.SYMMETRIC,
                toOutputPrefixType(((AesGcmSivParameters) key.source).variant), key.identifier);
    }
}
