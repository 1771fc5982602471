/*
 * Converts between serialized key records, parsed key objects and usable primitives, with kind
 * choosing the branch in each of three methods. toPrimitive builds a primitive from a parsed key
 * object, createKey parses a serialized key record into a key object, and parseParameters parses a
 * serialized key format into parameters. Each instance fixes one kind for its lifetime. The KMS
 * branches wrap protobuf parse failures in GeneralSecurityException with the cause kept, and a
 * wrong type URL goes to ThrowingDispatcher.throwIllegalArgument.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

import javax.crypto.Cipher;

public final class KeyParserFactory implements KeyConverter, ResourceRef, KeyTypeFactory {
    /**
     * Branch selector shared by all three methods. Each method lists its own kinds, and a value it
     * does not list takes that method's default branch rather than failing.
     */
    public final int kind;

    public KeyParserFactory(int kind) {
        this.kind = kind;
    }

    /**
     * key is cast to the class its kind expects, so a key of another class throws
     * ClassCastException, not GeneralSecurityException. Kinds 0 and 3 take the same
     * AesPrimitiveFactory path.
     */
    @Override
    public Object toPrimitive(ObjectEquality key) throws GeneralSecurityException {
        AesGcmSivCipher cipher;
        switch (kind) {
            case 0:
                return AesPrimitiveFactory.create((ConfigHolder2) key);
            case 1:
                XAesGcmKey h = (XAesGcmKey) key;
                // The raw key bytes are unwrapped from keyBytes.value and combined with the output
                // prefix and the salt size from the key's parameters.
                return new KmsAeadPrimitive(((KeyVariant) h.keyBytes.value).getBytes(), h.outputPrefix, h.parameters.saltSizeBytes);
            case 2:
                CipherParams p = (CipherParams) key;
                // The AES-GCM-SIV cipher is created only when Futures.isFipsCompliant(1) returns
                // true. Otherwise throwSecurityError is called with the FIPS message.
                if (Futures.isFipsCompliant(1)) {
                    cipher = AesGcmSivUtil.createCipher(p);
                } else {
                    ErrorThrower.throwSecurityError("Cannot use AesGcmSiv in FIPS mode");
                    cipher = null;
                }
                return cipher;
            case 3:
                return AesPrimitiveFactory.create((ConfigHolder2) key);
            case 4:
                ScanResult sb = (ScanResult) key;
                // The key bytes are unwrapped from details.value and paired with the key's
                // options.
                return new AeadImpl(((KeyVariant) sb.details.value).getBytes(), sb.options);
            case 5:
                ChaCha20Poly1305Key wp = (ChaCha20Poly1305Key) key;
                KeyVariant wrapKey = wp.outputPrefix;
                DetailInfo rawKey = wp.keyBytes;
                KeyManagerWrapper registry = ChaCha20Poly1305Registry.CHACHA20_POLY1305_TEMPLATE;
                // This first getCipher call only probes for ChaCha20 support. If it throws, an
                // AeadImpl is built from the same two keys instead.
                try {
                    ChaChaPolyAead.getCipher();
                } catch (GeneralSecurityException e) {
                    // The fallback passes 1 as AeadImpl's first argument, followed by the raw key
                    // bytes and then the output-prefix bytes.
                    return new AeadImpl(1, ((KeyVariant) rawKey.value).getBytes(), wrapKey.getBytes());
                }
                // After the probe succeeds, getCipher is called again, and this Cipher's provider
                // is handed to ChaChaPolyAead together with both byte arrays.
                Cipher cipher2 = ChaChaPolyAead.getCipher();
                return new ChaChaPolyAead(((KeyVariant) rawKey.value).getBytes(), wrapKey.getBytes(), cipher2.getProvider());
            case 6:
                EnvelopeAeadKey lc = (EnvelopeAeadKey) key;
                KeyTypeDescriptor o = EnvelopeKeyTypes.DESCRIPTOR;
                EnvelopeAeadParameters params = lc.parameters;
                // kekUri and dekParameters both come from the key's parameters, not from the key
                // itself. Only the output prefix is taken from the key.
                String s = params.kekUri;
                AbstractKeyManager m = params.dekParameters;
                // validate runs on the URI before create, so its check applies before any remote
                // AEAD is built or any DEK template is serialized.
                RemoteAeadFactory.validate(s);
                AeadPrimitive2 e2 = RemoteAeadFactory.create(s);
                byte[] em = EnvelopeHelper.SALT;
                ProtoDataMessage format;
                try {
                    // The DEK parameters' template bytes are parsed as a ProtoDataMessage. A parse failure is
                    // rethrown as GeneralSecurityException, keeping the cause.
                    byte[] serializedKey = BrowserHelper.serializeParameters(m, BrowserHelper.globalSerialization);
                    EmptyMapHolder registry2 = EmptyMapHolder.INSTANCE;
                    int i = MemoryUtil.ZERO;
                    format = ProtoDataMessage.parseFrom(serializedKey, EmptyMapHolder.INSTANCE);
                } catch (ParseIOException e3) {
                    throw new GeneralSecurityException(e3);
                }
                // The parsed DEK template and the remote AEAD are combined in the envelope helper,
                // which AeadImpl then wraps with the key's output-prefix bytes.
                EnvelopeHelper ekm = new EnvelopeHelper(format, e2);
                KeyVariant pt = lc.outputPrefix;
                return new AeadImpl(ekm, pt.getBytes());
            case 11:
                XChaCha20Poly1305Key xk = (XChaCha20Poly1305Key) key;
                KeyVariant wrapKeyX = xk.outputPrefix;
                DetailInfo rawKeyX = xk.keyBytes;
                KeyManagerWrapper registryX = XChaCha20Poly1305KeyTypes.keyManager;
                // Same probe as the ChaCha20 branch: if getCipher throws, an AeadImpl built
                // from the two keys takes the place of the provider-bound XChaCha20 primitive.
                try {
                    ChaChaPolyAead.getCipher();
                } catch (GeneralSecurityException e4) {
                    // Passes 2 where the ChaCha20 fallback passes 1, with the same order of raw
                    // key and prefix arguments.
                    return new AeadImpl(2, ((KeyVariant) rawKeyX.value).getBytes(), wrapKeyX.getBytes());
                }
                Cipher cipherX = ChaChaPolyAead.getCipher();
                // The probe and provider lookup are shared with the ChaCha20 branch; only the
                // class of the primitive built here differs.
                return new XChaChaPolyAead(((KeyVariant) rawKeyX.value).getBytes(), wrapKeyX.getBytes(), cipherX.getProvider());
            case 26:
                TokenVerifier o2 = ((LegacyKeyData) key).serialization;
                if (!o2.keyMaterialType.equals(KeyPrefixType.SYMMETRIC)) {
                    o2.keyMaterialType.equals(KeyPrefixType.ASYMMETRIC_PRIVATE);
                }
                // The MAC key manager is looked up in the global registry by the record's type URL
                // and builds a primitive from the serialized value.
                MacPrimitive primitive = (MacPrimitive) KeyManagerRegistry.INSTANCE.getKeyManager(MacPrimitive.class, o2.typeUrl).getPrimitive(o2.value);
                OutputPrefixType outputPrefixType = o2.outputPrefixType;
                BrowserHelper.outputPrefixToInt(outputPrefixType);
                BrowserHelper.getVariantForPrefix(outputPrefixType, o2.idRequirement);
                return new EmptyMarker();
            default:
                // Every other kind (29) expects an ECIES public key.
                EciesPublicKey ph = (EciesPublicKey) key;
                return EciesHybridEncrypt.create(ph);
        }
    }

    /**
     * RAW and TINK are held in locals because the KMS branches compare the record's prefix type
     * against them. The two KMS branches and the AES-SIV default check the type URL and parse the
     * protobuf value themselves, while the other listed kinds hand the whole record to a
     * per-algorithm parser.
     */
    @Override
    public ObjectEquality createKey(TokenVerifier serialization) throws GeneralSecurityException {
        OutputPrefixType prefix = OutputPrefixType.RAW;
        OutputPrefixType tink = OutputPrefixType.TINK;
        ObjectEquality key = null;
        switch (kind) {
            case 8:
                // The type URL must match exactly; any other URL is passed to throwIllegalArgument
                // and no parsing happens.
                if (serialization.typeUrl.equals("type.googleapis.com/google.crypto.tink.KmsAeadKey")) {
                    try {
                        ByteString2 byteString = serialization.value;
                        EmptyMapHolder registry = EmptyMapHolder.INSTANCE;
                        int i = MemoryUtil.ZERO;
                        ProtoMessage5 proto = ProtoMessage5.parseFrom(byteString, EmptyMapHolder.INSTANCE);
                        // Only version 0 is accepted. For example, a stored version of 1 fails
                        // here, with the parsed proto included in the message.
                        if (proto.getValue() != 0) {
                            throw new GeneralSecurityException("KmsAeadKey are only accepted with version 0, got " + String.valueOf(proto));
                        }
                        String keyUri = proto.getSubMessage().getValue();
                        OutputPrefixType outputPrefixType = serialization.outputPrefixType;
                        KeyVariant variant;
                        // Only TINK and RAW map to a variant (TINK and NO_PREFIX); any other
                        // prefix type throws GeneralSecurityException.
                        if (outputPrefixType == tink) {
                            variant = KeyVariant.TINK;
                        } else {
                            if (outputPrefixType != prefix) {
                                throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + String.valueOf(outputPrefixType));
                            }
                            variant = KeyVariant.NO_PREFIX;
                        }
                        key = LegacyKmsAeadKey.create(new LegacyKmsAeadParameters(keyUri, variant), serialization.idRequirement);
                    } catch (ParseIOException e) {
                        throw new GeneralSecurityException("Parsing KmsAeadKey failed: ", e);
                    }
                } else {
                    ThrowingDispatcher.throwIllegalArgument("Wrong type URL in call to LegacyKmsAeadProtoSerialization.parseKey");
                }
                return key;
            case 10:
                if (serialization.typeUrl.equals("type.googleapis.com/google.crypto.tink.KmsEnvelopeAeadKey")) {
                    try {
                        ByteString2 byteString = serialization.value;
                        EmptyMapHolder registry = EmptyMapHolder.INSTANCE;
                        int i = MemoryUtil.ZERO;
                        ConfigMessage2 proto = ConfigMessage2.parseFrom(byteString, EmptyMapHolder.INSTANCE);
                        if (proto.getVersion() != 0) {
                            throw new GeneralSecurityException("KmsEnvelopeAeadKeys are only accepted with version 0, got " + String.valueOf(proto));
                        }
                        DeviceConfig keyFormat = proto.getConfig();
                        OutputPrefixType outputPrefixType = serialization.outputPrefixType;
                        // prefix starts as RAW and is reassigned to TINK when the record uses
                        // TINK. The value passed to createKmsEnvelopeKey is therefore whichever of
                        // the two matched.
                        if (outputPrefixType == tink) {
                            prefix = tink;
                        } else if (outputPrefixType != prefix) {
                            throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + String.valueOf(outputPrefixType));
                        }
                        key = EnvelopeAeadKey.create(CarViewPrefs.createKmsEnvelopeKey(keyFormat, prefix), serialization.idRequirement);
                    } catch (ParseIOException e) {
                        throw new GeneralSecurityException("Parsing KmsEnvelopeAeadKey failed: ", e);
                    }
                } else {
                    ThrowingDispatcher.throwIllegalArgument("Wrong type URL in call to LegacyKmsEnvelopeAeadProtoSerialization.parseKey");
                }
                return key;
            case 13:
                // The odd kinds from 13 to 25 delegate to per-algorithm parsers, each given the
                // whole serialization record.
                return CarViewHelpers3.parseKey(serialization);
            case 15:
                return AesEaxSerialization.parseKey(serialization);
            case 17:
                return Preconditions.parseKey(serialization);
            case 19:
                return AesGcmSivSerialization.parseKey(serialization);
            case 21:
                return ChaCha20Poly1305Serialization.parseKey(serialization);
            case 23:
                return XAesGcmSerialization.parseKey(serialization);
            case 25:
                return KeyUtils.parseKey(serialization);
            default:
                // Every kind not listed above parses an AES-SIV key.
                if (serialization.typeUrl.equals("type.googleapis.com/google.crypto.tink.AesSivKey")) {
                    try {
                        ByteString2 byteString = serialization.value;
                        EmptyMapHolder registry = EmptyMapHolder.INSTANCE;
                        int i = MemoryUtil.ZERO;
                        AesSivKeyProto proto = AesSivKeyProto.parseFrom(byteString, EmptyMapHolder.INSTANCE);
                        if (proto.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        int keySize = proto.getKeyValue().size();
                        // Only 32, 48 and 64 bytes are accepted. For example, a 16-byte key value
                        // is rejected with InvalidAlgorithmParameterException, which is itself a
                        // GeneralSecurityException.
                        if (keySize != 32 && keySize != 48 && keySize != 64) {
                            throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 32-byte, 48-byte and 64-byte AES-SIV keys are supported",
                                    Integer.valueOf(keySize)));
                        }
                        KeyMaterialType variant = AesSivParameters.fromOutputPrefix(serialization.outputPrefixType);
                        AesSivParameters parameters = new AesSivParameters(keySize, variant);
                        // EncryptedAccountStore serves as the builder here: primary holds the
                        // parameters, secondary the wrapped key bytes and context the id
                        // requirement, and all three are set before build is called.
                        EncryptedAccountStore builder = new EncryptedAccountStore(22, false);
                        builder.primary = parameters;
                        byte[] keyBytes = proto.getKeyValue().toByteArray();
                        builder.secondary = new DetailInfo(KeyVariant.of(keyBytes), 12);
                        builder.context = serialization.idRequirement;
                        key = builder.build$com$google$crypto$tink$proto$AesSivKeyFormat();
                    } catch (ParseIOException e) {
                        ErrorThrower.throwSecurityError("Parsing AesSivKey failed");
                    }
                } else {
                    ThrowingDispatcher.throwIllegalArgument("Wrong type URL in call to AesSivParameters.parseParameters");
                }
                return key;
        }
    }

    /**
     * The holder's secondary slot carries the type URL string, primary the serialized format bytes
     * and context the OutputPrefixType. The two KMS kinds parse these here, and the other kinds
     * delegate.
     */
    @Override
    public Source parseParameters(EncryptedAccountStore value) throws GeneralSecurityException {
        AbstractKeyManager s;
        LegacyKmsAeadParameters p;
        switch (kind) {
            case 7:
                String s2 = (String) value.secondary;
                if (s2.equals("type.googleapis.com/google.crypto.tink.KmsAeadKey")) {
                    try {
                        ByteString2 byteString = (ByteString2) value.primary;
                        EmptyMapHolder registry = EmptyMapHolder.INSTANCE;
                        int i = MemoryUtil.ZERO;
                        StringValueMessage keyFormat = StringValueMessage.parseFrom(byteString, EmptyMapHolder.INSTANCE);
                        String keyUri = keyFormat.getValue();
                        // The prefix type is read directly from context. TINK and RAW map to TINK
                        // and NO_PREFIX variants, and any other value throws instead of falling
                        // back to a default.
                        OutputPrefixType outputPrefixType = (OutputPrefixType) value.context;
                        if (outputPrefixType == OutputPrefixType.TINK) {
                            p = new LegacyKmsAeadParameters(keyUri, KeyVariant.TINK);
                        } else if (outputPrefixType == OutputPrefixType.RAW) {
                            p = new LegacyKmsAeadParameters(keyUri, KeyVariant.NO_PREFIX);
                        } else {
                            throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + String.valueOf(outputPrefixType));
                        }
                        return p;
                    } catch (ParseIOException e) {
                        throw new GeneralSecurityException("Parsing KmsAeadKeyFormat failed: ", e);
                    }
                }
                // Reached only when the type URL differs, because the matching branch either
                // returns or throws.
                ThrowingDispatcher.throwIllegalArgument("Wrong type URL in call to LegacyKmsAeadProtoSerialization.parseParameters: " + String.valueOf(s2));
                return null;
            case 9:
                String s3 = (String) value.secondary;
                if (s3.equals("type.googleapis.com/google.crypto.tink.KmsEnvelopeAeadKey")) {
                    DeviceConfig keyFormat2;
                    try {
                        ByteString2 byteString2 = (ByteString2) value.primary;
                        EmptyMapHolder registry2 = EmptyMapHolder.INSTANCE;
                        int i2 = MemoryUtil.ZERO;
                        keyFormat2 = DeviceConfig.parseFrom(byteString2, EmptyMapHolder.INSTANCE);
                    } catch (ParseIOException e2) {
                        throw new GeneralSecurityException("Parsing KmsEnvelopeAeadKeyFormat failed: ", e2);
                    }
                    // Unlike createKey's kind 10, this passes the prefix type from context on
                    // without its own TINK/RAW check.
                    s = CarViewPrefs.createKmsEnvelopeKey(keyFormat2, (OutputPrefixType) value.context);
                } else {
                    ThrowingDispatcher.throwIllegalArgument("Wrong type URL in call to LegacyKmsEnvelopeAeadProtoSerialization.parseParameters: " + String.valueOf(s3));
                    s = null;
                }
                return s;
            case 12:
                return CarViewHelpers3.parseParameters(value);
            case 14:
                return AesEaxSerialization.parseParameters(value);
            case 16:
                return Preconditions.parseParameters(value);
            case 18:
                return AesGcmSivSerialization.parseParameters(value);
            case 20:
                return ChaCha20Poly1305Serialization.parseParameters(value);
            case 22:
                return XAesGcmSerialization.parseParameters(value);
            case 24:
                return KeyUtils.parseParameters(value);
            default:
                // Every kind not listed above parses AES-SIV parameters.
                return AesSivSerialization.parseParameters(value);
        }
    }
}
