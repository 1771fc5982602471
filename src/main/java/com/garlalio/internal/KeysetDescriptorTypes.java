package com.garlalio.internal;

/** The HMAC key manager: HMAC keys become MACs (tag = output prefix || truncated HMAC). */
public abstract class KeysetDescriptorTypes {
    public static final KeyManagerWrapper keyManager =
            new KeyManagerWrapper(key -> new MacCipher((KeyHolder) key), KeyHolder.class, Placeholder.class);
}
