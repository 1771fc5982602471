/*
 * Creates a set of shared registry objects once, when the class is first initialised, and exposes
 * them through public static final fields. The class is abstract and only holds these values.
 */
package com.garlalio.internal;

public abstract class AeadKeyRegistry {
    public static final KeyManagerWrapper aeadRegistry;
    public static final AeadKeyFactory keyManagerRegistry;
    public static final EmptyHolder keyFormatRegistry;
    public static final KeyTypeDescriptor aesGcmSivTemplate;

    static {
        MultiTypeKeyHandler handler = new MultiTypeKeyHandler(5);
        aeadRegistry = new KeyManagerWrapper(handler, CipherParams.class, AeadPrimitive2.class);
        keyManagerRegistry = new AeadKeyFactory(10);
        keyFormatRegistry = new EmptyHolder();
        ProtoMessage.defaultInstanceOf(KeyTemplateProto.class);

        // Ties the Tink AES-GCM-SIV key type URL to the AeadPrimitive2 interface.
        aesGcmSivTemplate = new KeyTypeDescriptor("type.googleapis.com/google.crypto.tink.AesGcmSivKey", AeadPrimitive2.class, 3);

    }

}
