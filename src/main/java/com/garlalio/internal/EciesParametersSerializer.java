/*
 * Turns EciesKeyParameters into the serialized ECIES-AEAD-HKDF key format. It fills the KEM
 * message from the curve, the hash and an optional salt. It serializes the DEM parameters through
 * the key registry and wraps the result as a key template. It nests both, with the point format
 * number, in the params message and returns that message's bytes with the type URL and the
 * variant's output prefix type. Every message is built the same way: copyOnWrite, then a static
 * setter on the builder's instance, then build.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;

/**
 * ECIES-AEAD-HKDF parameters to their key format message: the KEM parameters (curve, HKDF hash and
 * salt), the DEM as the key template of its AEAD parameters, and the point format.
 */
public final class EciesParametersSerializer implements PrimitiveProvider2 {
    private static final String TYPE_URL = "type.googleapis.com/google.crypto.tink.EciesAeadHkdfPrivateKey";

    @Override
    public EncryptedAccountStore getPrimitive(Source source) throws GeneralSecurityException {
        // The cast throws ClassCastException for any other Source.
        EciesKeyParameters parameters = (EciesKeyParameters) source;
        MessageBuilder kem = EllipticCurveKeyFormat.newBuilder();
        kem.copyOnWrite();
        // Enum constants are matched by name, so a curve with no same-named CurveKind makes
        // valueOf throw IllegalArgumentException; the hash string below is matched the same way.
        EllipticCurveKeyFormat.setCurve((EllipticCurveKeyFormat) kem.instance, CurveKind.valueOf(parameters.curve.name()));
        kem.copyOnWrite();
        EllipticCurveKeyFormat.setHashType((EllipticCurveKeyFormat) kem.instance, HashTypeProto.valueOf(parameters.hashType));
        // Without a salt the extra-info field keeps its default.
        if (parameters.salt != null) {
            byte[] salt = parameters.salt.getBytes();
            kem.copyOnWrite();
            EllipticCurveKeyFormat.setExtraInfo((EllipticCurveKeyFormat) kem.instance, ByteString2.copyFrom(0, salt.length, salt));
        }
        // The DEM goes in as the key template its parameters serialize to.
        EncryptedAccountStore dem = KeysetRegistry.INSTANCE.keyRegistry.get().serializeKey(parameters.demParameters);
        MessageBuilder template = ProtoDataMessage.newBuilder();
        template.copyOnWrite();
        ProtoDataMessage.setLabel((ProtoDataMessage) template.instance, (String) dem.secondary);
        template.copyOnWrite();
        ProtoDataMessage.setPayload((ProtoDataMessage) template.instance, (ByteString2) dem.primary);
        template.copyOnWrite();
        // The DEM's label, payload and prefix type become the template's label, payload and mode.
        ProtoDataMessage.setMode((ProtoDataMessage) template.instance, BrowserHelper.outputPrefixToInt((OutputPrefixType) dem.context));
        MessageBuilder demParams = EciesDemParamsProto.newBuilder();
        demParams.copyOnWrite();
        EciesDemParamsProto.setAeadDem((EciesDemParamsProto) demParams.instance, (ProtoDataMessage) template.build());
        MessageBuilder params = EciesParamsProto.newBuilder();
        params.copyOnWrite();
        EciesParamsProto.setKemParams((EciesParamsProto) params.instance, (EllipticCurveKeyFormat) kem.build());
        params.copyOnWrite();
        EciesParamsProto.setDemParams((EciesParamsProto) params.instance, (EciesDemParamsProto) demParams.build());
        // Any format other than the compressed and legacy ones is written as 1.
        params.copyOnWrite();
        // Point formats on the wire: 1 uncompressed, 2 compressed, 3 the legacy uncompressed form.
        EciesParamsProto.setEcPointFormat((EciesParamsProto) params.instance, parameters.pointFormat == AeadVariant.COMPRESSED ? 2
                : parameters.pointFormat == AeadVariant.LEGACY_UNCOMPRESSED ? 3 : 1);
        MessageBuilder format = EciesKeyFormatProto.newBuilder();
        format.copyOnWrite();
        EciesKeyFormatProto.setParams((EciesKeyFormatProto) format.instance, (EciesParamsProto) params.build());
        // The variant decides only the output prefix type here; the id itself is not part of the
        // format.
        return EncryptedAccountStore.create(TYPE_URL, HpkeSerializerFn.toOutputPrefixType(parameters.variant),
                ((EciesKeyFormatProto) format.build()).toByteString());
    }
}
