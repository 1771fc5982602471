package com.garlalio.internal;

/**
 * The Maps panel's page scripts and addresses, the page callbacks and two key strings, stored
 * encrypted like CipherStrings' texts. The ciphertexts are not part of this source: each field
 * decrypts an empty one.
 */
public final class EncryptedStrings {
    public static final String encryptedB = CipherStrings.decrypt("");
    public static final String encryptedC = CipherStrings.decrypt("");
    public static final String encryptedF = CipherStrings.decrypt("");
    public static final String encryptedG = CipherStrings.decrypt("");
    public static final String encryptedH = CipherStrings.decrypt("");
    public static final String encryptedI = CipherStrings.decrypt("");
    public static final String encryptedJ = CipherStrings.decrypt("");
    public static final String encryptedL = CipherStrings.decrypt("");
    public static final String encryptedM = CipherStrings.decrypt("");
    public static final String encryptedN = CipherStrings.decrypt("");
    public static final String jsResultCallback = CipherStrings.decrypt("");
    public static final String tapScript = CipherStrings.decrypt("");
    public static final String pageScript = CipherStrings.decrypt("");

    private EncryptedStrings() {
    }
}
