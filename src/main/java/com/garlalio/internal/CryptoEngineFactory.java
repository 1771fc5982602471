package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;

import javax.crypto.Mac;

/** Gets JCE engines of one kind by algorithm name, from the installed providers. */
public final class CryptoEngineFactory {
    public static final CryptoEngineFactory MAC = new CryptoEngineFactory(0);
    public static final CryptoEngineFactory KEY_FACTORY = new CryptoEngineFactory(1);

    public final int kind;

    public CryptoEngineFactory(int kind) {
        this.kind = kind;
    }

    public final Object getInstance(String algorithm) throws GeneralSecurityException {
        return kind == 0 ? Mac.getInstance(algorithm) : KeyFactory.getInstance(algorithm);
    }
}
