package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.Provider;

import javax.crypto.Cipher;

/**
 * One Cipher per thread, made on first use; null when no provider has it. Kind 7 is Conscrypt's
 * AES-GCM-SIV.
 */
public final class CipherCache extends ThreadLocal {
    public final int kind;

    public CipherCache(int kind) {
        this.kind = kind;
    }

    @Override
    protected final Object initialValue() {
        Provider conscrypt = SecurityProviders.conscrypt();
        if (conscrypt == null) {
            return null;
        }
        try {
            return Cipher.getInstance("AES/GCM-SIV/NoPadding", conscrypt);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
