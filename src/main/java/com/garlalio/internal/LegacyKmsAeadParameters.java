package com.garlalio.internal;

import java.util.Objects;

/**
 * Parameters of a legacy KMS AEAD key: the key URI and the variant.
 */
public final class LegacyKmsAeadParameters extends AbstractKeyManager {

  public final String keyUri;
  public final KeyVariant variant;

  public LegacyKmsAeadParameters(String keyUri, KeyVariant variant) {
    this.keyUri = keyUri;
    this.variant = variant;
  }

  @Override
  public final boolean hasIdRequirement() {
    // Any variant other than NO_PREFIX counts as requiring an ID.
    return this.variant != KeyVariant.NO_PREFIX;
  }

  @Override
  public final boolean equals(Object o) {
    if (o instanceof LegacyKmsAeadParameters) {
      LegacyKmsAeadParameters p = (LegacyKmsAeadParameters) o;
      // Key URI and variant must both match. Subclasses cannot change this because the method is
      // final.
      return p.keyUri.equals(keyUri)
          && p.variant.equals(variant);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // The class literal is mixed into the hash, so other types built from the same two values hash
    // differently.
    return Objects.hash(
        LegacyKmsAeadParameters.class,
        keyUri,
        variant);
  }

  @Override
  public final String toString() {
    String key = keyUri;
    String variantName = this.variant.name;
    return "LegacyKmsAead Parameters"
        + " (keyUri: " + key + ", variant: " + variantName + ")";
  }
}
