package com.garlalio.internal;

import java.security.GeneralSecurityException;

/** Hybrid decryption: opens a ciphertext made for the holder's public key, bound to contextInfo. */
public interface ByteTransform {
    byte[] transform(byte[] ciphertext, byte[] contextInfo) throws GeneralSecurityException;
}
