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
    AniWrapper2 tinkPrefix = AniWrapper2.TINK_4;
    KeysetDescriptor shortTemplate = null;
    KeysetDescriptor longTemplate = null;
    AesCmacParameters cmacTemplate = null;
    // All templates are built eagerly; the first failure is reported and the rest are skipped.
    templates: {
      try {
        LicenseStorage licenseStorage = new LicenseStorage(20);
        licenseStorage.setKeySize(32);
        licenseStorage.setTagSize(16);
        licenseStorage.outputPrefixType = tinkPrefix;
        licenseStorage.hashType = sha256;
        shortTemplate = licenseStorage.build();
      } catch (Exception ex) {
        ErrorThrower.throwWrappedState(ex);
        break templates;
      }
      try {
        LicenseStorage licenseStorage = new LicenseStorage(20);
        licenseStorage.setKeySize(32);
        licenseStorage.setTagSize(16);
        licenseStorage.outputPrefixType = AniWrapper2.NO_PREFIX_4;
        licenseStorage.hashType = sha256;
        licenseStorage.build();
      } catch (Exception ex) {
        ErrorThrower.throwWrappedState(ex);
        break templates;
      }
      try {
        LicenseStorage licenseStorage = new LicenseStorage(20);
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
        LicenseStorage licenseStorage = new LicenseStorage(20);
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
        LicenseStorage licenseStorage = new LicenseStorage(20);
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
        CmacParametersBuilder cmacBuilder = new CmacParametersBuilder();
        cmacBuilder.setKeySize(32);
        cmacBuilder.setTagSize(16);
        cmacBuilder.variant = CmacVariant.TINK;
        cmacTemplate = cmacBuilder.build();
      } catch (Exception ex) {
        ErrorThrower.throwWrappedState(ex);
        break templates;
      }
      try {
        CmacParametersBuilder cmacBuilder = new CmacParametersBuilder();
        cmacBuilder.setKeySize(32);
        cmacBuilder.setTagSize(16);
        cmacBuilder.variant = CmacVariant.NO_PREFIX;
        cmacBuilder.build();
      } catch (Exception ex) {
        ErrorThrower.throwWrappedState(ex);
      }
    }
    shortKeyTemplate = shortTemplate;
    longKeyTemplate = longTemplate;
    streamingTemplate = cmacTemplate;
  }
}
