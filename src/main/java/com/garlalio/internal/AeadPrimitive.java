/*
 * Contract for a byte-array operation that takes an int and two arrays and returns new bytes,
 * declaring the key, algorithm, padding and buffer exceptions of the Java cryptography API.
 */
package com.garlalio.internal;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

public interface AeadPrimitive {
    byte[] process(int i, byte[] first, byte[] second) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, ShortBufferException;

    /**
     * Reports a version number for the implementation.
     */
    int getVersion();
}
