/*
 * Static holder, built at class load, for ECIES key support. It holds key manager wrappers for
 * private and public keys, type descriptors carrying their type URLs, and an AeadKeyFactory.
 */
package com.garlalio.internal;

public abstract class EciesKeyRegistry {
    public static final KeyManagerWrapper eciesPrivateTemplate;
    public static final KeyTypeDescriptor eciesPrivateKeyType;
    public static final KeyTypeDescriptor eciesPublicKeyType;
    public static final KeyManagerWrapper eciesPublicTemplate;
    public static final AeadKeyFactory eciesSerializer;

    static {
        // Handler kind 29 backs the private-key wrapper, pairing EciesPrivateKey with
        // ByteTransform; the public wrapper below pairs EciesPublicKey with EmptyMarker3.
        MultiTypeKeyHandler multiTypeKeyHandler29 = new MultiTypeKeyHandler(29);
        eciesPrivateTemplate = new KeyManagerWrapper(multiTypeKeyHandler29, EciesPrivateKey.class, ByteTransform.class);
        KeyParserFactory keyParserFactory29 = new KeyParserFactory(29);
        eciesPublicTemplate = new KeyManagerWrapper(keyParserFactory29, EciesPublicKey.class, EmptyMarker3.class);
        // Touch the key proto classes so they are set up before the key types are created.
        ProtoMessage.defaultInstanceOf(EciesPrivateKeyProto.class);
        // Each descriptor uses the same class as its matching wrapper: ByteTransform for private
        // keys and EmptyMarker3 for public keys.
        eciesPrivateKeyType = new KeyTypeDescriptor("type.googleapis.com/google.crypto.tink.EciesAeadHkdfPrivateKey", ByteTransform.class, 4);
        ProtoMessage.defaultInstanceOf(EciesPublicKeyProto.class);
        eciesPublicKeyType = new KeyTypeDescriptor("type.googleapis.com/google.crypto.tink.EciesAeadHkdfPublicKey", EmptyMarker3.class, 5);
        eciesSerializer = new AeadKeyFactory(17);
    }
}
