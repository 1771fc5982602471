package com.garlalio.internal;

public abstract class EciesKeyRegistry {
    public static final KeyManagerWrapper eciesPrivateTemplate;
    public static final PrivateKeyTypeDescriptor eciesPrivateKeyType;
    public static final KeyTypeDescriptor eciesPublicKeyType;
    public static final KeyManagerWrapper eciesPublicTemplate;
    public static final AeadKeyFactory eciesSerializer;

    static {
        MultiTypeKeyHandler multiTypeKeyHandler29 = new MultiTypeKeyHandler(29);
        eciesPrivateTemplate = new KeyManagerWrapper(multiTypeKeyHandler29, EciesPrivateKey.class, HybridDecrypter.class);
        KeyParserFactory keyParserFactory29 = new KeyParserFactory(29);
        eciesPublicTemplate = new KeyManagerWrapper(keyParserFactory29, EciesPublicKey.class, HybridEncrypter.class);
        // Touch the key proto classes so they are set up before the key types are created.
        int privateKeyMarker = EciesPrivateKeyProto.SCHEMA_VERSION;
        ProtoMessage.defaultInstanceOf(EciesPrivateKeyProto.class);
        eciesPrivateKeyType = new PrivateKeyTypeDescriptor("type.googleapis.com/google.crypto.tink.EciesAeadHkdfPrivateKey", HybridDecrypter.class, 4);
        int publicKeyMarker = EciesPublicKeyProto.SCHEMA_VERSION;
        ProtoMessage.defaultInstanceOf(EciesPublicKeyProto.class);
        eciesPublicKeyType = new KeyTypeDescriptor("type.googleapis.com/google.crypto.tink.EciesAeadHkdfPublicKey", HybridEncrypter.class, 5);
        eciesSerializer = new AeadKeyFactory(17);
    }
}
