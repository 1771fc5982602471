/*
 * Declares a cipher contract that reports its nonce size, supplies nonces, and seals plaintext
 * using a key, nonce and associated data.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;

public interface NonceCipher {
  int getNonceSize();

  byte[] getNonce();

  byte[] seal(byte[] key, byte[] nonce, byte[] plainText, int length, byte[] associatedData)
      throws GeneralSecurityException;
}
