package com.garlalio.internal;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** An HMAC PRF over the JCE: transform gives the first outputLength bytes of the MAC. */
public final class MacKeySpec implements CipherStep {
    public final String algorithm;
    public final SecretKeySpec key;
    public final MacThreadLocal localMac;
    public final int maxOutputLength;

    public MacKeySpec(String algorithm, SecretKeySpec key) {
        // Keys shorter than 16 bytes are refused.
        if (key.getEncoded().length < 16) {
            throw new IllegalArgumentException(new InvalidKeyException("key size too small, need at least 16 bytes"));
        }
        this.algorithm = algorithm;
        this.key = key;
        this.localMac = new MacThreadLocal(this);
        // The thread's Mac is made here, so an unknown algorithm fails now rather than in transform.
        this.maxOutputLength = ((Mac) localMac.get()).getMacLength();
    }

    @Override
    public final byte[] transform(int outputLength, byte[] data) throws InvalidAlgorithmParameterException {
        if (outputLength > maxOutputLength) {
            throw new InvalidAlgorithmParameterException("tag size too big");
        }
        Mac mac = (Mac) localMac.get();
        mac.update(data);
        return Arrays.copyOf(mac.doFinal(), outputLength);
    }
}
