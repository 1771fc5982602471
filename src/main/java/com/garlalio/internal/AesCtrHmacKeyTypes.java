package com.garlalio.internal;

/** The AES-CTR-HMAC AEAD key manager: keys of that class become AEAD primitives. */
public abstract class AesCtrHmacKeyTypes {
    public static final KeyManagerWrapper keyManager =
            new KeyManagerWrapper(new KeyParserFactory(0), ConfigHolder2.class, AeadPrimitive2.class);
}
