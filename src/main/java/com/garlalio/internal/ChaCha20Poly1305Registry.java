/*
 * Builds the ChaCha20Poly1305 registration constants once in the static initializer: a key manager
 * wrapper, a parameters factory, and a key type descriptor with its type URL.
 */
package com.garlalio.internal;

/**
 * Hằng số đăng ký cho khóa ChaCha20Poly1305.
 */
public abstract class ChaCha20Poly1305Registry {
    public static final KeyTypeDescriptor CHACHA20_POLY1305_KEY_TYPE;
    public static final AeadKeyFactory CHACHA20_POLY1305_PARAMETERS;
    public static final KeyManagerWrapper CHACHA20_POLY1305_TEMPLATE;

    static {
        CHACHA20_POLY1305_TEMPLATE = new KeyManagerWrapper(new KeyParserFactory(5), ChaCha20Poly1305Key.class, AeadPrimitive2.class);
        CHACHA20_POLY1305_PARAMETERS = new AeadKeyFactory(11);
        // Called only for its side effect, because the returned instance is not kept.
        ProtoMessage.defaultInstanceOf(ProtoKeyFormat.class);
        CHACHA20_POLY1305_KEY_TYPE = new KeyTypeDescriptor("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key", AeadPrimitive2.class, 3);
    }
}
