/*
 * Makes random URL-safe tokens from one shared SecureRandom.
 */
package com.garlalio.internal;

import android.util.Base64;

import java.security.SecureRandom;

public abstract class TokenGenerator {
    public static final SecureRandom random = new SecureRandom();

    public static String generateToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        // Flags 11 combine URL_SAFE, NO_WRAP and NO_PADDING, so 16 bytes encode to 22 characters
        // with no line break or '=' signs.
        return Base64.encodeToString(bytes, 11);
    }
}
