/*
 * Holds key-management objects built at class load. The key manager is built first by its field
 * initializer. The static block then loads the ProtoMessage5 default instance before creating the
 * KmsAeadKey type descriptor and the key factory.
 */
package com.garlalio.internal;

public abstract class KeyRegistry {
    public static final KeyManagerWrapper keyManager = new KeyManagerWrapper(new MultiTypeKeyHandler(6), LegacyKmsAeadKey.class, AeadPrimitive2.class);
    public static final KeyTypeDescriptor kmsAeadKeyType;
    public static final AeadKeyFactory aeadKeyTemplates;

    static {
        ProtoMessage.defaultInstanceOf(ProtoMessage5.class);
        kmsAeadKeyType = new KeyTypeDescriptor("type.googleapis.com/google.crypto.tink.KmsAeadKey", AeadPrimitive2.class, 6);
        aeadKeyTemplates = new AeadKeyFactory(12);
    }
}
