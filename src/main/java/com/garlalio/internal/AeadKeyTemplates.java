/*
 * Builds three static key parameter templates once, in the class initializer. The first is from
 * HmacParametersBuilder with SHA256, a 32-byte key and a 16-byte tag. The second uses SHA512 with
 * a 64-byte key and tag, and the third is AES-CMAC with a 32-byte key and 16-byte tag; all three
 * use the TINK variant. Each build uses a fresh builder in its own try block inside the labeled
 * block, and further variants are built between them. Results go into locals, which are copied
 * into the final fields at the end.
 */
package com.garlalio.internal;

/**
 * Predefined key parameter templates, built once when the class is loaded.
 */
public abstract class AeadKeyTemplates {
  /** 32-byte key, 16-byte tag, TINK output prefix, SHA256. */
  public static final KeysetDescriptor shortKeyTemplate;

  /** 64-byte key, 64-byte tag, TINK output prefix, SHA512. */
  public static final KeysetDescriptor longKeyTemplate;

  /** 32-byte AES-CMAC key with a 16-byte tag. */
  public static final AesCmacParameters streamingTemplate;

  static {
    HashAlgorithm2 sha512 = HashAlgorithm2.SHA512;
    HashAlgorithm2 sha256 = HashAlgorithm2.SHA256;
    HmacVariant tinkPrefix = HmacVariant.TINK;
    // Starts as null, so if a break stops the block before this template is built, its field stays
    // null.
    KeysetDescriptor shortTemplate = null;
    KeysetDescriptor longTemplate = null;
    AesCmacParameters cmacTemplate = null;
    // All templates are built eagerly; the first failure is reported and the rest are skipped.
    templates: {
      try {
        HmacParametersBuilder licenseStorage = new HmacParametersBuilder();
        licenseStorage.setKeySize(32);
        licenseStorage.setTagSize(16);
        // The variant and hash are set directly as builder fields, while the sizes go through
        // setters; 32 and 16 match the shortKeyTemplate description.
        licenseStorage.outputPrefixType = tinkPrefix;
        licenseStorage.hashType = sha256;
        shortTemplate = licenseStorage.build();
      } catch (Exception ex) {
        ErrorThrower.throwWrappedState(ex);
        // This runs only if the reporter returns, and leaving the labeled block skips every later
        // template.
        break templates;
      }
      try {
        HmacParametersBuilder licenseStorage = new HmacParametersBuilder();
        licenseStorage.setKeySize(32);
        licenseStorage.setTagSize(16);
        licenseStorage.outputPrefixType = HmacVariant.NO_PREFIX;
        licenseStorage.hashType = sha256;
        licenseStorage.build();
      } catch (Exception ex) {
        ErrorThrower.throwWrappedState(ex);
        break templates;
      }
      try {
        HmacParametersBuilder licenseStorage = new HmacParametersBuilder();
        licenseStorage.setKeySize(32);
        licenseStorage.setTagSize(32);
        licenseStorage.outputPrefixType = tinkPrefix;
        licenseStorage.hashType = sha256;
        licenseStorage.build();
      } catch (Exception ex) {
        ErrorThrower.throwWrappedState(ex);
        break templates;
      }
      try {
        HmacParametersBuilder licenseStorage = new HmacParametersBuilder();
        licenseStorage.setKeySize(64);
        licenseStorage.setTagSize(32);
        licenseStorage.outputPrefixType = tinkPrefix;
        licenseStorage.hashType = sha512;
        licenseStorage.build();
      } catch (Exception ex) {
        ErrorThrower.throwWrappedState(ex);
        break templates;
      }
      try {
        HmacParametersBuilder licenseStorage = new HmacParametersBuilder();
        licenseStorage.setKeySize(64);
        licenseStorage.setTagSize(64);
        licenseStorage.outputPrefixType = tinkPrefix;
        licenseStorage.hashType = sha512;
        longTemplate = licenseStorage.build();
      } catch (Exception ex) {
        ErrorThrower.throwWrappedState(ex);
        break templates;
      }
      try {
        // The AES-CMAC parameters use a separate builder, with byte-sized setters and the variant
        // held in its context field.
        EncryptedAccountStore cmacBuilder = new EncryptedAccountStore();
        cmacBuilder.setKeySizeBytes(32);
        cmacBuilder.setTagSizeBytes(16);
        cmacBuilder.context = CmacVariant.TINK;
        cmacTemplate = cmacBuilder.build$com$google$crypto$tink$proto$AesCmacParams();
      } catch (Exception ex) {
        ErrorThrower.throwWrappedState(ex);
        break templates;
      }
      try {
        EncryptedAccountStore cmacBuilder = new EncryptedAccountStore();
        cmacBuilder.setKeySizeBytes(32);
        cmacBuilder.setTagSizeBytes(16);
        cmacBuilder.context = CmacVariant.NO_PREFIX;
        cmacBuilder.build$com$google$crypto$tink$proto$AesCmacParams();
      } catch (Exception ex) {
        // There is no break here because this is the last step in the block.
        ErrorThrower.throwWrappedState(ex);
      }
    }
    // The fields are assigned after the block so that each final field is written exactly once on
    // every path, including after a break.
    shortKeyTemplate = shortTemplate;
    longKeyTemplate = longTemplate;
    streamingTemplate = cmacTemplate;
  }
}
