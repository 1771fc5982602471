/*
 * Holds a process-wide Conscrypt provider and a cipher cache, both set once in the static
 * initializer, and builds AES-GCM-SIV ciphers from them. createCipher first takes a cipher from
 * the cache through getCipher and probes it with isCipherSupported. Only when the probe passes
 * does it build an AesGcmSivCipher from the bytes of the params' detail value and of its key
 * provider.
 */
package com.garlalio.internal;

import java.security.Provider;

import javax.crypto.Cipher;

import org.conscrypt.Conscrypt;

public abstract class AesGcmSivUtil implements AeadPrimitive2 {
    public static final CipherCache cipherCache;
    public static final Provider provider;

    static {
        Provider conscryptProvider;
        try {
            Conscrypt.checkAvailability();
            // looked up reflectively; any failure leaves the provider unset
            conscryptProvider = (Provider) Conscrypt.class.getMethod("newProvider", null).invoke(null, null);
        } catch (Throwable th) {
            conscryptProvider = null;
        }
        provider = conscryptProvider;
        cipherCache = new CipherCache(7);
    }

    public static AesGcmSivCipher createCipher(final CipherParams cipherParams) {
        byte[] probeData = AesGcmSivCipher.PROBE_DATA;
        if (AesGcmSivCipher.isCipherSupported(getCipher())) {
            return new AesGcmSivCipher(((KeyVariant) cipherParams.detailInfo.value).getBytes(), cipherParams.keyProvider.getBytes());
        }
        // Reached when the probe rejects the cached cipher; null is returned only if the error
        // helper returns normally.
        ErrorThrower.throwIllegalState("Cipher does not implement AES GCM SIV.");
        return null;
    }

    public static Cipher getCipher() {
        Cipher cipher = (Cipher) cipherCache.get();
        if (cipher != null) {
            return cipher;
        }
        // A null from the cache is the only failure case here; null is returned only if the error
        // helper returns normally.
        ErrorThrower.throwSecurityError("AES GCM SIV cipher is not available or is invalid.");
        return null;
    }
}
