/*
 * Declares one operation that derives key bytes from salt and info bytes, which may fail with key
 * or algorithm exceptions.
 */
package com.garlalio.internal;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

public interface KeyDeriver {
  public byte[] deriveKey(byte[] salt, byte[] info)
      throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException;
}
