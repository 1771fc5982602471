/*
 * Converts X-AES-GCM parameters and keys to and from their proto messages under one fixed type
 * URL. To serialize, it builds the params message, wraps it in a key format or key message, and
 * pairs its bytes with the output prefix type mapped from the variant. To parse, it checks the
 * type URL, parses the bytes, accepts only version 0 and maps the prefix type back to a variant.
 * Only TINK and RAW have a matching variant here, so any other value fails in either direction.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;

/** X-AES-GCM keys and parameters to and from their proto form. */
public abstract class XAesGcmSerialization {
    private static final String TYPE_URL = "type.googleapis.com/google.crypto.tink.XAesGcmKey";

    /**
     * TINK_2 maps to TINK and NO_PREFIX_2 to RAW; any other variant, null included, throws.
     */
    private static OutputPrefixType toOutputPrefixType(NamedVariant variant) throws GeneralSecurityException {
        if (variant == NamedVariant.TINK_2) {
            return OutputPrefixType.TINK;
        }
        if (variant == NamedVariant.NO_PREFIX_2) {
            return OutputPrefixType.RAW;
        }
        throw new GeneralSecurityException("Unable to serialize variant: " + variant);
    }

    private static NamedVariant toVariant(OutputPrefixType outputPrefixType) throws GeneralSecurityException {
        if (outputPrefixType == OutputPrefixType.TINK) {
            return NamedVariant.TINK_2;
        }
        if (outputPrefixType == OutputPrefixType.RAW) {
            return NamedVariant.NO_PREFIX_2;
        }
        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType);
    }

    private static XAesGcmParamsProto toProtoParams(XAesGcmParameters parameters) {
        MessageBuilder builder = XAesGcmParamsProto.newBuilder();
        builder.copyOnWrite();
        XAesGcmParamsProto.setSaltSize((XAesGcmParamsProto) builder.instance, parameters.saltSizeBytes);
        return (XAesGcmParamsProto) builder.build();
    }

    public static EncryptedAccountStore serializeParameters(XAesGcmParameters parameters) throws GeneralSecurityException {
        MessageBuilder builder = XAesGcmKeyFormat.newBuilder();
        XAesGcmParamsProto params = toProtoParams(parameters);
        builder.copyOnWrite();
        XAesGcmKeyFormat.setParams((XAesGcmKeyFormat) builder.instance, params);
        // Arguments are evaluated left to right, so an unsupported variant throws
        // GeneralSecurityException before the built message is turned into bytes.
        return EncryptedAccountStore.create(TYPE_URL, toOutputPrefixType(parameters.variant), ((XAesGcmKeyFormat) builder.build()).toByteString());
    }

    public static XAesGcmParameters parseParameters(EncryptedAccountStore serialization) throws GeneralSecurityException {
        // A wrong type URL throws IllegalArgumentException, while unparsable bytes, a nonzero
        // version or an unknown prefix type throw GeneralSecurityException.
        if (!TYPE_URL.equals(serialization.secondary)) {
            throw new IllegalArgumentException("Wrong type URL in call to XAesGcmProtoSerialization.parseParameters: " + serialization.secondary);
        }
        XAesGcmKeyFormat format;
        try {
            format = XAesGcmKeyFormat.parseFrom((ByteString2) serialization.primary, EmptyMapHolder.INSTANCE);
        } catch (ParseIOException e) {
            throw new GeneralSecurityException("Parsing XAesGcmParameters failed: ", e);
        }
        // The builders here never set a version, so output written by this class carries 0 and
        // passes this check.
        if (format.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 parameters are accepted");
        }
        // Missing params read as the default with salt size 0, which is passed to
        // XAesGcmParameters.create without a check here.
        return XAesGcmParameters.create(toVariant((OutputPrefixType) serialization.context), format.getParams().getSaltSize());
    }

    public static XAesGcmKey parseKey(TokenVerifier serialization) throws GeneralSecurityException {
        if (!TYPE_URL.equals(serialization.typeUrl)) {
            throw new IllegalArgumentException("Wrong type URL in call to XAesGcmProtoSerialization.parseKey");
        }
        XAesGcmKeyMessage key;
        try {
            key = XAesGcmKeyMessage.parseFrom(serialization.value, EmptyMapHolder.INSTANCE);
        } catch (ParseIOException e) {
            // Unlike parseParameters, this path does not attach the parse failure as the cause.
            throw new GeneralSecurityException("Parsing XAesGcmKey failed");
        }
        if (key.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 keys are accepted");
        }
        XAesGcmParameters parameters = XAesGcmParameters.create(toVariant(serialization.outputPrefixType), key.getParams().getSaltSize());
        // The id requirement is passed through exactly as read from the serialization.
        return XAesGcmKey.create(parameters, new DetailInfo(KeyVariant.of(key.getKeyValue().toByteArray()), 12),
                serialization.idRequirement);
    }

    public static TokenVerifier serializeKey(XAesGcmKey key) throws GeneralSecurityException {
        MessageBuilder builder = XAesGcmKeyMessage.newBuilder();
        XAesGcmParamsProto params = toProtoParams(key.parameters);
        byte[] keyBytes = ((KeyVariant) key.keyBytes.value).getBytes();
        builder.copyOnWrite();
        XAesGcmKeyMessage.setParams((XAesGcmKeyMessage) builder.instance, params);
        builder.copyOnWrite();
        // The whole key array, from offset 0 to its length, goes into the message.
        XAesGcmKeyMessage.setKeyValue((XAesGcmKeyMessage) builder.instance, ByteString2.copyFrom(0, keyBytes.length, keyBytes));
        // Keys are tagged SYMMETRIC; mapping the variant can still throw for a variant that has no
        // prefix type.
        return TokenVerifier.create(TYPE_URL, ((XAesGcmKeyMessage) builder.build()).toByteString(), KeyPrefixType.SYMMETRIC,
                toOutputPrefixType(key.parameters.variant), key.idRequirement);
    }
}
