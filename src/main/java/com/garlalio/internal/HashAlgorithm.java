/*
 * Wraps an algorithm name string in a value object; five shared constants hold the SHA names, and
 * toString returns the name unchanged.
 */
package com.garlalio.internal;

/** Supported hash algorithms */
public final class HashAlgorithm {
  public final String algorithm;

  /**
   * Callers may create other names, and equality is by reference, since equals is not overridden.
   */
  public HashAlgorithm(String algorithm) {
    this.algorithm = algorithm;
  }

  public static final HashAlgorithm SHA1 = new HashAlgorithm("SHA1");
  public static final HashAlgorithm SHA224 = new HashAlgorithm("SHA224");
  public static final HashAlgorithm SHA256 = new HashAlgorithm("SHA256");
  public static final HashAlgorithm SHA384 = new HashAlgorithm("SHA384");
  public static final HashAlgorithm SHA512 = new HashAlgorithm("SHA512");

  @Override
  public final String toString() {
    return algorithm;
  }
}
