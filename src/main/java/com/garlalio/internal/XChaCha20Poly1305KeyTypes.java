package com.garlalio.internal;

/** The XChaCha20-Poly1305 key manager: keys of that class become AEAD primitives. */
public abstract class XChaCha20Poly1305KeyTypes {
    public static final KeyManagerWrapper keyManager =
            new KeyManagerWrapper(new KeyParserFactory(11), XChaCha20Poly1305Key.class, AeadPrimitive2.class);
}
