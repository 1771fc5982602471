/*
 * Keeps one AES/GCM/NoPadding cipher per thread and builds GCM parameters with a 128-bit tag from
 * a slice of an IV array.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

/** AES-GCM through the JCE: one cipher per thread and 128-bit-tag parameters. */
public abstract class GcmSupport {
    /**
     * A Cipher holds per-operation state, so each thread gets its own on first get(); a missing
     * algorithm becomes IllegalStateException.
     */
    public static final ThreadLocal CIPHER = new ThreadLocal() {
        @Override
        protected Object initialValue() {
            try {
                return Cipher.getInstance("AES/GCM/NoPadding");
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    };

    /**
     * offset and length pick the nonce bytes inside iv.
     */
    public static GCMParameterSpec paramSpec(int offset, int length, byte[] iv) {
        return new GCMParameterSpec(128, iv, offset, length);
    }
}
