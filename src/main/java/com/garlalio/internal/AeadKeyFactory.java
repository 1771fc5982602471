/*
 * Creates a new key object from a parameters object, with the algorithm chosen by the keyType
 * fixed at construction; each case casts format to the one parameters class it expects, so a
 * mismatched pair throws ClassCastException. Cases 0 to 6 first ask Futures.isFipsCompliant and
 * refuse the algorithm when it returns false, cases 7 to 9 and 22 check key sizes, and the rest
 * build directly. Most branches hand the parameters, a value from DetailInfo.forKeyType and the
 * caller's idRequirement to a builder or static create method, while case 21 rebuilds a key from a
 * stored template through the key registries.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;

public final class AeadKeyFactory {
   public final int keyType;

   public AeadKeyFactory(int keyType) {
      this.keyType = keyType;
   }

   /**
    * idRequirement is passed through unchanged to the builders and create calls; a branch that
    * reaches throwSecurityError leaves key null, so the method returns null if that call ever
    * returns instead of throwing.
    */
   public final ObjectEquality createKey(Source format, Integer idRequirement) throws GeneralSecurityException {
      int keyType = this.keyType;
      ObjectEquality key = null;
      switch (keyType) {
      case 0: {
         AesEaxParameters parameters = (AesEaxParameters) format;
         // The AES-EAX key is built only when isFipsCompliant(1) reports true; the AES-CTR-HMAC
         // and AES-GCM branches pass 2 instead.
         if (Futures.isFipsCompliant(1)) {
            EncryptedAccountStore builder = new EncryptedAccountStore(19, false);
            builder.primary = parameters;
            // The value follows the parameters' keySize, so a 16-byte setting requests
            // DetailInfo.forKeyType(16).
            builder.secondary = DetailInfo.forKeyType(parameters.keySize);
            builder.context = idRequirement;
            key = builder.build$com$google$crypto$tink$proto$AesEaxKeyFormat();
         } else {
            ErrorThrower.throwSecurityError("Cannot use AES-EAX in FIPS-mode");
         }
         return key;
      }
      case 1: {
         AesCtrHmacParameters parameters = (AesCtrHmacParameters) format;
         if (Futures.isFipsCompliant(2)) {
            AesCtrHmacKeyBuilder builder = new AesCtrHmacKeyBuilder();
            builder.parameters = parameters;
            // The AES and HMAC parts are requested separately, each sized from its own field of
            // the parameters.
            builder.aesKey = DetailInfo.forKeyType(parameters.aesKeySize);
            builder.hmacKey = DetailInfo.forKeyType(parameters.hmacKeySize);
            builder.idRequirement = idRequirement;
            key = builder.build();
         } else {
            ErrorThrower.throwSecurityError("Cannot use AES-CTR-HMAC in FIPS-mode");
         }
         return key;
      }
      case 2: {
         ChaCha20Poly1305Parameters parameters = (ChaCha20Poly1305Parameters) format;
         if (Futures.isFipsCompliant(1)) {
            // ChaCha20-Poly1305 and XChaCha20-Poly1305 always request DetailInfo.forKeyType(32)
            // and pass on only the variant of the parameters.
            key = ChaCha20Poly1305Key.create(parameters.variant, DetailInfo.forKeyType(32), idRequirement);
         } else {
            ErrorThrower.throwSecurityError("Cannot use ChaCha20Poly1305 in FIPS-mode");
         }
         return key;
      }
      case 3: {
         XChaCha20Poly1305Parameters parameters = (XChaCha20Poly1305Parameters) format;
         if (Futures.isFipsCompliant(1)) {
            key = XChaCha20Poly1305Key.create(parameters.variant, DetailInfo.forKeyType(32), idRequirement);
         } else {
            ErrorThrower.throwSecurityError("Cannot use XChaCha20Poly1305 in FIPS-mode");
         }
         return key;
      }
      case 4: {
         XAesGcmParameters parameters = (XAesGcmParameters) format;
         if (Futures.isFipsCompliant(1)) {
            // Unlike the ChaCha branches, XAesGcmKey receives the whole parameters object, not
            // just its variant.
            key = XAesGcmKey.create(parameters, DetailInfo.forKeyType(32), idRequirement);
         } else {
            ErrorThrower.throwSecurityError("Cannot use XAesGcm in FIPS-mode");
         }
         return key;
      }
      case 5: {
         AesGcmParameters parameters = (AesGcmParameters) format;
         if (Futures.isFipsCompliant(2)) {
            EncryptedAccountStore builder = new EncryptedAccountStore(20, false);
            builder.primary = parameters;
            builder.secondary = DetailInfo.forKeyType(parameters.keySize);
            builder.context = idRequirement;
            key = builder.build$com$google$crypto$tink$proto$AesGcmKeyFormat();
         } else {
            ErrorThrower.throwSecurityError("Cannot use AES-GCM in FIPS-mode");
         }
         return key;
      }
      case 6: {
         AesGcmSivParameters parameters = (AesGcmSivParameters) format;
         if (Futures.isFipsCompliant(1)) {
            EncryptedAccountStore builder = new EncryptedAccountStore(21, false);
            builder.primary = parameters;
            builder.secondary = DetailInfo.forKeyType(parameters.keySize);
            builder.context = idRequirement;
            key = builder.build$com$google$crypto$tink$proto$AesGcmSivKeyFormat();
         } else {
            ErrorThrower.throwSecurityError("Cannot use AES-GCM-SIV in FIPS-mode");
         }
         return key;
      }
      case 7: {
         AesCtrHmacParameters parameters = (AesCtrHmacParameters) format;
         KeyManagerWrapper keyManager = AesCtrHmacKeyTypes.keyManager;
         int keySize = parameters.aesKeySize;
         // Only 16 and 32 pass; for example, a 24-byte AES size goes to throwSecurityError and
         // nothing is built. The HMAC size is not checked here.
         if (keySize != 16 && keySize != 32) {
            ErrorThrower.throwSecurityError("AES key size must be 16 or 32 bytes");
         } else {
            AesCtrHmacKeyBuilder builder = new AesCtrHmacKeyBuilder();
            builder.parameters = parameters;
            builder.idRequirement = idRequirement;
            builder.aesKey = DetailInfo.forKeyType(keySize);
            builder.hmacKey = DetailInfo.forKeyType(parameters.hmacKeySize);
            key = builder.build();
         }
         return key;
      }
      case 8: {
         AesEaxParameters parameters = (AesEaxParameters) format;
         KeyManagerWrapper keyManager = AesEaxKeyTypes.aesEaxKeyManager;
         int keySize = parameters.keySize;
         // Here only 24 is refused, so 16, 32 and any other size reach the builder; case 9 applies
         // the same rule to AES-GCM.
         if (keySize != 24) {
            EncryptedAccountStore builder = new EncryptedAccountStore(19, false);
            builder.primary = parameters;
            builder.context = idRequirement;
            builder.secondary = DetailInfo.forKeyType(keySize);
            key = builder.build$com$google$crypto$tink$proto$AesEaxKeyFormat();
         } else {
            ErrorThrower.throwSecurityError("192 bit AES EAX Parameters are not valid");
         }
         return key;
      }
      case 9: {
         AesGcmParameters parameters = (AesGcmParameters) format;
         KeyManagerWrapper keyManager = AesGcmKeyTypes.keyManager;
         int keySize = parameters.keySize;
         if (keySize != 24) {
            EncryptedAccountStore builder = new EncryptedAccountStore(20, false);
            builder.primary = parameters;
            builder.context = idRequirement;
            builder.secondary = DetailInfo.forKeyType(keySize);
            key = builder.build$com$google$crypto$tink$proto$AesGcmKeyFormat();
         } else {
            ErrorThrower.throwSecurityError("192 bit AES GCM Parameters are not valid");
         }
         return key;
      }
      case 10: {
         AesGcmSivParameters parameters = (AesGcmSivParameters) format;
         KeyManagerWrapper keyManager = AeadKeyRegistry.aeadRegistry;
         // Cases 10 to 15 have no FIPS or size check; the parameters go straight to the builder or
         // create method.
         EncryptedAccountStore builder = new EncryptedAccountStore(21, false);
         builder.primary = parameters;
         builder.context = idRequirement;
         builder.secondary = DetailInfo.forKeyType(parameters.keySize);
         return builder.build$com$google$crypto$tink$proto$AesGcmSivKeyFormat();
      }
      case 11: {
         ChaCha20Poly1305Parameters parameters = (ChaCha20Poly1305Parameters) format;
         KeyManagerWrapper keyManager = ChaCha20Poly1305Registry.CHACHA20_POLY1305_TEMPLATE;
         return ChaCha20Poly1305Key.create(parameters.variant, DetailInfo.forKeyType(32), idRequirement);
      }
      case 12: {
         LegacyKmsAeadParameters parameters = (LegacyKmsAeadParameters) format;
         KeyManagerWrapper keyManager = KeyRegistry.keyManager;
         // KMS and envelope keys take only the parameters and idRequirement, with no DetailInfo
         // value.
         return LegacyKmsAeadKey.create(parameters, idRequirement);
      }
      case 13: {
         EnvelopeAeadParameters parameters = (EnvelopeAeadParameters) format;
         KeyTypeDescriptor descriptor = EnvelopeKeyTypes.DESCRIPTOR;
         return EnvelopeAeadKey.create(parameters, idRequirement);
      }
      case 14:
         return XAesGcmKey.create((XAesGcmParameters) format, DetailInfo.forKeyType(32), idRequirement);
      case 15: {
         XChaCha20Poly1305Parameters parameters = (XChaCha20Poly1305Parameters) format;
         KeyManagerWrapper keyManager = XChaCha20Poly1305KeyTypes.keyManager;
         return XChaCha20Poly1305Key.create(parameters.variant, DetailInfo.forKeyType(32), idRequirement);
      }
      case 16: {
         AesSivParameters parameters = (AesSivParameters) format;
         // AES-SIV sizes are checked by AesSivKeyRegistry.checkKeySize before the builder runs.
         AesSivKeyRegistry.checkKeySize(parameters);
         EncryptedAccountStore builder = new EncryptedAccountStore(22, false);
         builder.primary = parameters;
         builder.context = idRequirement;
         builder.secondary = DetailInfo.forKeyType(parameters.keySize);
         return builder.build$com$google$crypto$tink$proto$AesSivKeyFormat();
      }
      case 17:
         // Cases 17 and 18 both generate an ECIES private key with the same call, as cases 19 and
         // 20 do for HPKE.
         return EciesPrivateKey.generate((EciesKeyParameters) format, idRequirement);
      case 18:
         return EciesPrivateKey.generate((EciesKeyParameters) format, idRequirement);
      case 19:
         return HpkePrivKey.generate((HpkeParams) format, idRequirement);
      case 20:
         return HpkePrivKey.generate((HpkeParams) format, idRequirement);
      case 21: {
         FallbackKeyFormat templateHolder = (FallbackKeyFormat) format;
         KeyManagerHolder managerHolder = KeyManagerHolder.instance;
         EncryptedAccountStore template = templateHolder.serialization;
         KeyTypeRegistry typeRegistry = KeyTypeRegistry.INSTANCE;
         // The template's secondary holds the type URL and its primary the encoded key format;
         // both casts rely on that layout.
         String typeUrl = (String) template.secondary;
         KeyTypeDescriptor typeDescriptor = typeRegistry.getDescriptor(typeUrl);
         // New keys are made only when the registry allows creation for this type URL; otherwise
         // the security error is raised.
         if (typeRegistry.creationAllowed.get(typeUrl)) {
            ByteString2 encodedForm = (ByteString2) template.primary;
            // The format is wrapped as RAW, and the base key is created with a null ID
            // requirement; the template's output prefix and the caller's idRequirement are applied
            // only when the key data is rebuilt below.
            EncryptedAccountStore keyFormat = EncryptedAccountStore.create(typeDescriptor.typeUrl, OutputPrefixType.RAW, encodedForm);
            KeysetRegistry serializer = KeysetRegistry.INSTANCE;
            Source parsedFormat = serializer.keyDataToSource(keyFormat);
            // The base key comes from KeyManagerHolder.instance for the parsed format and is then
            // turned back into key data by the serializer's registry.
            ObjectEquality baseKey = KeyManagerHolder.instance.createKey(parsedFormat, null);
            ObjectChecks checks = ObjectChecks.typeNine;
            TokenVerifier keyData = serializer.keyRegistry.get().keyToKeyData(baseKey);
            MessageBuilder messageBuilder = ConfigMessage4.newBuilder();
            String label = keyData.typeUrl;
            // copyOnWrite runs before each setter so that each change lands on the builder's own
            // copy of the message.
            messageBuilder.copyOnWrite();
            ConfigMessage4.setLabel((ConfigMessage4) messageBuilder.instance, label);
            ByteString2 payload = keyData.value;
            messageBuilder.copyOnWrite();
            ConfigMessage4.setPayload((ConfigMessage4) messageBuilder.instance, payload);
            // The key material type travels through the message as an int, converted here with
            // keyMaterialTypeToInt and back with keyMaterialTypeFromInt in the rebuild.
            int kind = BrowserHelper.keyMaterialTypeToInt(keyData.keyMaterialType);
            messageBuilder.copyOnWrite();
            ConfigMessage4.setKindCase((ConfigMessage4) messageBuilder.instance, kind);
            ConfigMessage4 message = (ConfigMessage4) messageBuilder.build();
            TokenVerifier rebuilt = TokenVerifier.create(message.getLabel(), message.getPayload(),
                  BrowserHelper.keyMaterialTypeFromInt(message.getKindCase()), (OutputPrefixType) template.context, idRequirement);
            // The rebuilt key data is wrapped with ObjectChecks.typeNine into a LegacyKeyData,
            // which becomes the returned key.
            key = new LegacyKeyData(rebuilt, checks);
         } else {
            ErrorThrower.throwSecurityError("Creating new keys is not allowed.");
         }
         return key;
      }
      case 22: {
         AesCmacParameters parameters = (AesCmacParameters) format;
         int keySize = parameters.keySize;
         // CMAC accepts only 32; for example, a keySize of 16 is refused with the error.
         if (keySize == 32) {
            EncryptedAccountStore builder = new EncryptedAccountStore(24, false);
            builder.primary = parameters;
            builder.secondary = DetailInfo.forKeyType(keySize);
            builder.context = idRequirement;
            key = builder.build$com$google$crypto$tink$proto$AesCmacKeyFormat();
         } else {
            ErrorThrower.throwSecurityError("AesCmacKey size wrong, must be 32 bytes");
         }
         return key;
      }
      default: {
         // Every keyType not listed above, including negative ones, lands here and must be given a
         // KeysetDescriptor.
         KeysetDescriptor parameters = (KeysetDescriptor) format;
         KeyManagerWrapper keyManager = KeysetDescriptorTypes.keyManager;
         EncryptedAccountStore builder = new EncryptedAccountStore(26, false);
         builder.primary = parameters;
         builder.secondary = DetailInfo.forKeyType(parameters.keySize);
         builder.context = idRequirement;
         return builder.build$com$google$crypto$tink$proto$HmacKeyFormat();
      }
      }
   }
}
