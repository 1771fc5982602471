/*
 * Serves three conversion roles for many key types and picks its behavior from the integer type
 * given at construction. getPrimitive turns a parameters object into a serialized key template.
 * toPrimitive builds an AEAD or hybrid-decrypt primitive from a key. createPrimitive serializes a
 * key into a key-data record with a type URL, material type, output prefix type and ID. Each
 * method has its own set of codes and a default branch that casts to one fixed class, so the
 * instance's type must match the object handed in.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.util.Map;

public final class MultiTypeKeyHandler
        implements KeyConverter, PrimitiveProvider2, PrimitiveFactory {
    /**
     * All three switches read the same value, so an instance acts only through the branch its code
     * reaches in each method.
     */
    public final int type;

    public MultiTypeKeyHandler(int type) {
        this.type = type;
    }

    @Override
    public final EncryptedAccountStore getPrimitive(Source format) throws GeneralSecurityException {
        // Codes 7, 9 and 20 build the template inline. The other listed codes delegate to
        // per-algorithm serializers, and unlisted codes treat the format as AES-SIV parameters.
        switch (type) {
            case 7: {
                LegacyKmsAeadParameters keyFormat = (LegacyKmsAeadParameters) format;
                // Maps the parameters' variant to the serialized output prefix type that goes into
                // the template.
                OutputPrefixType converted = KeyUtils.serializeVariant(keyFormat.variant);
                MessageBuilder builder = StringValueMessage.newBuilder();
                String url = keyFormat.keyUri;
                // copyOnWrite comes before each direct write to builder.instance, so the builder
                // holds its own copy before it is changed.
                builder.copyOnWrite();
                StringValueMessage.setValue((StringValueMessage) builder.instance, url);
                // The payload is only the key URI wrapped in a string message.
                ByteString2 payload = ((StringValueMessage) builder.build()).toByteString();
                return EncryptedAccountStore.create("type.googleapis.com/google.crypto.tink.KmsAeadKey", converted, payload);
            }
            case 9: {
                EnvelopeAeadParameters keyFormat = (EnvelopeAeadParameters) format;
                // The envelope parameters are converted by CarViewPrefs.toKmsKeyFormat and
                // serialized as the payload.
                return EncryptedAccountStore.create("type.googleapis.com/google.crypto.tink.KmsEnvelopeAeadKey",
                        KeyUtils.serializeVariant(keyFormat.variant), CarViewPrefs.toKmsKeyFormat(keyFormat).toByteString());
            }
            case 12:
                return CarViewHelpers3.serializeParameters((AesCtrHmacParameters) format);
            case 14:
                return AesEaxSerialization.serializeParameters((AesEaxParameters) format);
            case 16:
                return Preconditions.serializeParameters((AesGcmParameters) format);
            case 18:
                return AesGcmSivSerialization.serializeParameters((AesGcmSivParameters) format);
            case 20: {
                ChaCha20Poly1305Parameters keyFormat = (ChaCha20Poly1305Parameters) format;
                OutputPrefixType outputPrefix = ChaCha20Poly1305Serialization.toOutputPrefixType(keyFormat.variant);
                // ChaCha20-Poly1305 has no tunable parameters, so the payload is an empty message
                // and only the output prefix varies.
                return EncryptedAccountStore.create("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key", outputPrefix,
                        EmptyMessage.getDefaultInstance().toByteString());
            }
            case 22:
                return XAesGcmSerialization.serializeParameters((XAesGcmParameters) format);
            case 24:
                return KeyUtils.serializeParameters((XChaCha20Poly1305Parameters) format);
            default:
                return AesSivSerialization.serializeParameters((AesSivParameters) format);
        }
    }

    @Override
    public final Object toPrimitive(ObjectEquality key) throws GeneralSecurityException {
        // Each branch builds a usable primitive from the key's secret bytes and output prefix.
        // Unlisted codes treat the key as an ECIES private key.
        switch (type) {
            case 0: {
                ChaCha20Poly1305Key chaChaKey = (ChaCha20Poly1305Key) key;
                KeyVariant outputPrefix = chaChaKey.outputPrefix;
                DetailInfo keyBytes = chaChaKey.keyBytes;
                // Falls back when the platform cipher is not available
                try {
                    // This first getCipher call only probes for availability. Its result is
                    // discarded, and it is fetched again below to read the provider.
                    ChaChaPolyAead.getCipher();
                } catch (GeneralSecurityException ignored) {
                    return new AeadImpl(1, ((KeyVariant) keyBytes.value).getBytes(), outputPrefix.getBytes());
                }
                return new ChaChaPolyAead(((KeyVariant) keyBytes.value).getBytes(), outputPrefix.getBytes(),
                        ChaChaPolyAead.getCipher().getProvider());
            }
            case 1: {
                XChaCha20Poly1305Key xChaChaKey = (XChaCha20Poly1305Key) key;
                KeyVariant outputPrefix = xChaChaKey.outputPrefix;
                DetailInfo keyBytes = xChaChaKey.keyBytes;
                // Falls back when the platform cipher is not available
                try {
                    ChaChaPolyAead.getCipher();
                } catch (GeneralSecurityException ignored) {
                    return new AeadImpl(2, ((KeyVariant) keyBytes.value).getBytes(), outputPrefix.getBytes());
                }
                // Unlike case 0, the fallback passes code 2 to AeadImpl and the primary class is
                // XChaChaPolyAead. The probe is the same ChaChaPolyAead.getCipher call.
                return new XChaChaPolyAead(((KeyVariant) keyBytes.value).getBytes(), outputPrefix.getBytes(),
                        ChaChaPolyAead.getCipher().getProvider());
            }
            case 2: {
                ScanResult gcmKey = (ScanResult) key;
                // The GCM key's options object is passed through unchanged, together with the
                // secret bytes.
                return new AeadImpl(((KeyVariant) gcmKey.details.value).getBytes(), gcmKey.options);
            }
            case 3: {
                TokenVerifier serialization = ((LegacyKeyData) key).serialization;
                if (!serialization.keyMaterialType.equals(KeyPrefixType.SYMMETRIC)) {
                    serialization.keyMaterialType.equals(KeyPrefixType.ASYMMETRIC_PRIVATE);
                }
                // The legacy key is resolved through the registry: the key manager for its type
                // URL parses the serialized value into an AEAD.
                AeadPrimitive2 primitive = (AeadPrimitive2) KeyManagerRegistry.INSTANCE
                        .getKeyManager(AeadPrimitive2.class, serialization.typeUrl)
                        .getPrimitive(serialization.value);
                // The prefix bytes are derived from the record's output prefix type and ID
                // requirement, then wrapped together with the parsed AEAD.
                byte[] outputPrefix = BrowserHelper.getVariantForPrefix(serialization.outputPrefixType,
                        serialization.idRequirement).getBytes();
                return new AeadImpl(primitive, outputPrefix);
            }
            case 4:
                return KeyPrimitives.create((AesEaxKeyProto) key);
            case 5:
                return AesGcmSivUtil.createCipher((CipherParams) key);
            case 6: {
                LegacyKmsAeadKey remoteKey = (LegacyKmsAeadKey) key;
                KeyManagerWrapper keyTypeEntry = KeyRegistry.keyManager;
                LegacyKmsAeadParameters parameters = remoteKey.parameters;
                // The key URI goes through RemoteAeadFactory.validate before the remote AEAD is
                // created from the same URI.
                RemoteAeadFactory.validate(parameters.keyUri);
                AeadPrimitive2 primitive = RemoteAeadFactory.create(parameters.keyUri);
                KeyVariant outputPrefix = remoteKey.outputPrefix;
                return new AeadImpl(primitive, outputPrefix.getBytes());
            }
            case 11: {
                XAesGcmKey extendedGcmKey = (XAesGcmKey) key;
                // The salt size from the parameters is passed alongside the key bytes and the
                // prefix.
                return new KmsAeadPrimitive(((KeyVariant) extendedGcmKey.keyBytes.value).getBytes(), extendedGcmKey.outputPrefix,
                        extendedGcmKey.parameters.saltSizeBytes);
            }
            case 26: {
                KeyHolder2 sivKey = (KeyHolder2) key;
                // The key size is checked against the parameters before the secret bytes are read.
                AesSivKeyRegistry.checkKeySize((AesSivParameters) sivKey.parameters);
                byte[] keyMaterial = ((KeyVariant) sivKey.detail.value).getBytes();
                return new SivAead(keyMaterial, sivKey.keyMaterial);
            }
            default:
                return EciesHybridDecrypt.create((EciesPrivateKey) key);
        }
    }

    @Override
    public final TokenVerifier createPrimitive(ObjectEquality key) throws GeneralSecurityException {
        // Codes 8 and 10 and the default branch build key records inline. The other listed codes
        // delegate to per-algorithm serializers.
        switch (type) {
            case 8: {
                LegacyKmsAeadKey remoteKey = (LegacyKmsAeadKey) key;
                // The remote key record nests a string message holding the URI inside the outer
                // key message, and it is tagged with material type REMOTE.
                MessageBuilder b = ProtoMessage5.newBuilder();
                MessageBuilder param = StringValueMessage.newBuilder();
                String uri = remoteKey.parameters.keyUri;
                param.copyOnWrite();
                StringValueMessage.setValue((StringValueMessage) param.instance, uri);
                StringValueMessage builtParams = (StringValueMessage) param.build();
                b.copyOnWrite();
                ProtoMessage5.setSubMessage((ProtoMessage5) b.instance, builtParams);
                ProtoMessage5 keyMessage = (ProtoMessage5) b.build();
                ByteString2 keyValue = keyMessage.toByteString();
                return TokenVerifier.create("type.googleapis.com/google.crypto.tink.KmsAeadKey", keyValue, KeyPrefixType.REMOTE,
                        KeyUtils.serializeVariant(remoteKey.parameters.variant), remoteKey.idRequirement);
            }
            case 10: {
                EnvelopeAeadKey envelopeKey = (EnvelopeAeadKey) key;
                MessageBuilder b = ConfigMessage2.newBuilder();
                // Uses the same format conversion as template code 9, so the key record embeds the
                // full envelope parameters.
                DeviceConfig params = CarViewPrefs.toKmsKeyFormat(envelopeKey.parameters);
                b.copyOnWrite();
                ConfigMessage2.setConfig((ConfigMessage2) b.instance, params);
                ConfigMessage2 keyMessage = (ConfigMessage2) b.build();
                ByteString2 keyValue = keyMessage.toByteString();
                return TokenVerifier.create("type.googleapis.com/google.crypto.tink.KmsEnvelopeAeadKey", keyValue,
                        KeyPrefixType.REMOTE, KeyUtils.serializeVariant(envelopeKey.parameters.variant),
                        envelopeKey.idRequirement);
            }
            case 13:
                return CarViewHelpers3.serializeKey((ConfigHolder2) key);
            case 15:
                return AesEaxSerialization.serializeKey((AesEaxKeyProto) key);
            case 17:
                return Preconditions.serializeKey((ScanResult) key);
            case 19:
                return AesGcmSivSerialization.serializeKey((CipherParams) key);
            case 21:
                return ChaCha20Poly1305Serialization.serializeKey((ChaCha20Poly1305Key) key);
            case 23:
                return XAesGcmSerialization.serializeKey((XAesGcmKey) key);
            case 25:
                return KeyUtils.serializeKey((XChaCha20Poly1305Key) key);
            default: {
                KeyHolder2 sivKey = (KeyHolder2) key;
                MessageBuilder builder = AesSivKeyProto.newBuilder();
                byte[] keyBytes = ((KeyVariant) sivKey.detail.value).getBytes();
                ByteString2 keyMaterial = ByteString2.copyFrom(0, keyBytes.length, keyBytes);
                builder.copyOnWrite();
                AesSivKeyProto.setKeyValue((AesSivKeyProto) builder.instance, keyMaterial);
                ByteString2 keyValue = ((AesSivKeyProto) builder.build()).toByteString();
                KeyPrefixType materialType = KeyPrefixType.SYMMETRIC;
                KeyMaterialType variant = ((AesSivParameters) sivKey.parameters).variant;
                Map map = AesSivSerialization.VARIANT_PREFIXES;
                // A variant with no entry in VARIANT_PREFIXES is rejected with a
                // GeneralSecurityException instead of passing a null prefix type on.
                if (!map.containsKey(variant)) {
                    throw new GeneralSecurityException("Unable to serialize variant: ".concat(String.valueOf(variant)));
                }
                OutputPrefixType outputPrefix = (OutputPrefixType) map.get(variant);
                // The key's ID goes in as the record's ID requirement.
                return TokenVerifier.create("type.googleapis.com/google.crypto.tink.AesSivKey", keyValue, materialType,
                        outputPrefix, sivKey.keyId);
            }
        }
    }
}
