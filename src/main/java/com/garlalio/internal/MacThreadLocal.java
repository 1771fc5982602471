/*
 * Gives each thread its own Mac, created through CryptoEngineFactory.MAC for the spec's algorithm
 * and initialized with its key on that thread's first get.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;

public final class MacThreadLocal extends ThreadLocal {
    public final MacKeySpec keySpec;

    public MacThreadLocal(MacKeySpec keySpec2) {
        this.keySpec = keySpec2;
    }

    @Override
    public final Object initialValue() {
        try {
            CryptoEngineFactory factory = CryptoEngineFactory.MAC;
            MacKeySpec keySpec = this.keySpec;
            String algorithm = keySpec.algorithm;
            List list = Collections.EMPTY_LIST;
            Mac mac = (Mac) factory.getInstance(algorithm);
            mac.init(keySpec.key);
            return mac;
        } catch (GeneralSecurityException e) {
            // Lookup or key failures surface from get as an unchecked IllegalStateException
            // wrapping the original cause.
            throw new IllegalStateException(e);
        }
    }
}
