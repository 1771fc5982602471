package com.garlalio.internal;

import java.security.SecureRandom;

/** Fresh key material: random bytes from a per-thread SecureRandom. */
public final class KeyTypes {
    private static final ThreadLocal<SecureRandom> RANDOM = ThreadLocal.withInitial(SecureRandom::new);

    private KeyTypes() {
    }

    public static byte[] fromCode(int size) {
        byte[] bytes = new byte[size];
        RANDOM.get().nextBytes(bytes);
        return bytes;
    }
}
