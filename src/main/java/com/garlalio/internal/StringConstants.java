/*
 * Exposes two keys taken from EncryptedStrings as public constants.
 */
package com.garlalio.internal;

public abstract class StringConstants {
  public static final String PRIMARY_KEY = EncryptedStrings.encryptedC;
  public static final String SECONDARY_KEY = EncryptedStrings.encryptedM;


  public StringConstants() {}
}
