/*
 * Immutable holder for a keyset descriptor, serialization details, key variant and optional id
 * requirement, all set by the constructor. getSource returns the descriptor, and getKeyFormat
 * returns the variant.
 */
package com.garlalio.internal;

public final class KeyHolder extends AbstractKeyTemplate {

  public final KeysetDescriptor keyset;
  public final DetailInfo serialization;
  public final KeyVariant parameterSet;
  /**
   * Boxed, so a null id requirement is stored and returned as is.
   */
  public final Integer idRequirement;

  public KeyHolder(
      KeysetDescriptor protoKey,
      DetailInfo serialization,
      KeyVariant parameterSet,
      Integer idRequirement) {
    this.keyset = protoKey;
    this.serialization = serialization;
    this.parameterSet = parameterSet;
    this.idRequirement = idRequirement;
  }

  @Override
  public final KeyFormat getSource() {
    return keyset;
  }

  @Override
  public final KeyVariant getKeyFormat() {
    return parameterSet;
  }

  @Override
  public final Integer getIdRequirement() {
    return idRequirement;
  }
}
