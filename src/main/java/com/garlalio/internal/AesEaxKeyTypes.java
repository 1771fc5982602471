/*
 * Builds three shared AES-EAX key objects once, at class initialisation: a key manager wrapper
 * that ties a handler to the key proto and AEAD primitive classes, a type descriptor holding the
 * key's type URL, and a key factory.
 */
package com.garlalio.internal;

public abstract class AesEaxKeyTypes {
    public static final KeyManagerWrapper aesEaxKeyManager;
    public static final KeyTypeDescriptor aesEaxKeyType;
    public static final AeadKeyFactory aesEaxKeyFormat;

    static {
        MultiTypeKeyHandler handler = new MultiTypeKeyHandler(4);
        aesEaxKeyManager = new KeyManagerWrapper(handler, AesEaxKeyProto.class, AeadPrimitive2.class);
        ProtoMessage.defaultInstanceOf(ProtoMessage5.class);
        KeyTypeDescriptor keyTypeDescriptor = new KeyTypeDescriptor("type.googleapis.com/google.crypto.tink.AesEaxKey", AeadPrimitive2.class, 3);
        aesEaxKeyType = keyTypeDescriptor;
        AeadKeyFactory aeadKeyFactory = new AeadKeyFactory(8);
        aesEaxKeyFormat = aeadKeyFactory;
    }
}
