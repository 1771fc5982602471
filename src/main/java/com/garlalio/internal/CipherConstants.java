/*
 * Builds fixed cipher parameter sets once, as the class is loaded: AES-GCM and AES-EAX with 16-
 * and 32-byte keys, AES-CTR-HMAC formats at both AES key sizes, and X-AES-GCM sets for two
 * variants and two salt sizes. Static fields are set in textual order, and an exception in any
 * builder stops class initialization. Each builder is wrapped so that a failure goes to
 * ErrorThrower; the explicit throw after that call keeps the method from ending without a value if
 * ErrorThrower returns.
 */
package com.garlalio.internal;

/**
 * Predefined cipher parameter sets.
 */
public abstract class CipherConstants {
  /**
   * Key sizes are in bytes, so these are AES-128 and AES-256 templates. IV and tag sizes use the
   * builder defaults.
   */
  public static final AesGcmParameters keyTemplateSmall = createAesGcmKeyTemplate(16);

  public static final AesGcmParameters keyTemplateLarge = createAesGcmKeyTemplate(32);

  private static AesGcmParameters createAesGcmKeyTemplate(int keySize) {
    try {
      AesGcmParametersBuilder builder = new AesGcmParametersBuilder();
      builder.useDefaultIvSize();
      builder.setKeySize(keySize);
      builder.useDefaultTagSize();
      builder.variant = KeyMaterialType.GCM_TINK;
      return builder.build();
    } catch (Exception e) {
      ErrorThrower.throwWrappedState(e);
      throw new IllegalStateException("This can never happen");
    }
  }

  public static final AesEaxParameters parameterSetSmall = createEaxKeyTemplate(16);

  public static final AesEaxParameters parameterSetLarge = createEaxKeyTemplate(32);

  private static AesEaxParameters createEaxKeyTemplate(int keySize) {
    try {
      AesEaxParametersBuilder builder = new AesEaxParametersBuilder();
      // EAX sets a 16-byte IV explicitly, where the GCM template relies on the default IV size.
      builder.setIvSize(16);
      builder.setKeySize(keySize);
      builder.useDefaultTagSize();
      builder.variant = KeyVariant.TINK;
      return builder.build();
    } catch (Exception e) {
      ErrorThrower.throwWrappedState(e);
      throw new IllegalStateException("This should not happen");
    }
  }

  public static final Source keyFormatSmall = generateAesCtrHmacKeyFormat(16);

  public static final Source keyFormatLarge = generateAesCtrHmacKeyFormat(32);

  private static Source generateAesCtrHmacKeyFormat(int keySize) {
    try {
      AesCtrHmacParametersBuilder keyFormatBuilder = new AesCtrHmacParametersBuilder();
      // AES-CTR takes at most a 16-byte IV (one block), for both key sizes. The HMAC key size
      // stays 16 and the tag size stays 32.
      keyFormatBuilder.setIvSize(16);
      keyFormatBuilder.setTagSize(32);
      keyFormatBuilder.setAesKeySize(keySize);
      keyFormatBuilder.setHmacKeySize(16);
      // A 32-byte tag is the full SHA-256 output, so the HMAC tag is not truncated.
      keyFormatBuilder.hashType = HashAlgorithm.SHA256;
      keyFormatBuilder.variant = KeyVariant.TINK;
      return keyFormatBuilder.build();
    } catch (Exception e) {
      ErrorThrower.throwWrappedState(e);
      throw new IllegalStateException("This can never happen");
    }
  }

  public static final XAesGcmParameters keyParamsA =
      createXAesGcmParameters(NamedVariant.TINK_2, 12);

  public static final XAesGcmParameters keyParamsB =
      createXAesGcmParameters(NamedVariant.NO_PREFIX_2, 12);

  public static final XAesGcmParameters keyParamsC =
      createXAesGcmParameters(NamedVariant.NO_PREFIX_2, 8);

  /**
   * This is the same instance as keyParamsC, not a separate parameter set, so an identity
   * comparison between the two is true.
   */
  public static final XAesGcmParameters keyParamsD = keyParamsC;

  /**
   * Only two salt sizes are used here: 12 bytes for both variants and 8 bytes for the no-prefix
   * variant.
   */
  private static XAesGcmParameters createXAesGcmParameters(NamedVariant variant, int saltSize) {
    try {
      return XAesGcmParameters.create(variant, saltSize);
    } catch (Exception e) {
      ErrorThrower.throwWrappedState(e);
      throw new IllegalStateException("This can never happen");
    }
  }
}
