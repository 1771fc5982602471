package com.garlalio.internal;

/** The AES-GCM key manager: keys of that class become AEAD primitives. */
public abstract class AesGcmKeyTypes {
    public static final KeyManagerWrapper keyManager =
            new KeyManagerWrapper(new KeyParserFactory(4), ScanResult.class, AeadPrimitive2.class);
}
