/*
 * Builds, once at class load, one shared key registry covering seven key families and stores it in
 * the static field registry. A single KeyRegistryBuilder first gets a primitive entry for
 * AeadPrimitive2. Then, for each family, it gets a key factory and a class-keyed parser tied to
 * the parameters class, and a key manager and a class-keyed serializer tied to the key class. Last
 * come a serializer and a parser keyed by the family's type URL string. build() runs only after
 * every family is added.
 */
package com.garlalio.internal;

public abstract class AeadKeySerializationRegistry {
    /**
     * Assigned only in the static block, so any read after class initialization sees the fully
     * built registry.
     */
    public static final EncryptedAccountStore registry;

    static {
        KeyRegistryBuilder keyRegistryBuilder = new KeyRegistryBuilder();
        KeyTypeTag coroutineKeys = KeyTypeTag.RAW_KEY_TYPE;
        Class cls = AeadPrimitive2.class;
        // cls is passed as both class arguments, and every registerKeyManager call below names
        // this same class as its target.
        keyRegistryBuilder.registerPrimitive(cls, cls, coroutineKeys);

        // index is read only in the ChaCha20Poly1305 block, where it supplies the value 1 to both
        // the type-URL serializer and the type-URL parser.
        int index = 1;
        // Each block repeats one shape: the factory and the class-keyed parser use the parameters
        // class, and the key manager and the class-keyed serializer use the key class. The integer
        // arguments differ from family to family and go to the handler constructors unchanged.
        keyRegistryBuilder.registerKeyFactory(new AeadKeyFactory(1), AesCtrHmacParameters.class);
        keyRegistryBuilder.registerKeyManager(new KeyParserFactory(0), ConfigHolder2.class, cls);
        keyRegistryBuilder.registerSerializer(ConfigHolder2.class, new IntHolder(4));
        keyRegistryBuilder.registerParser(AesCtrHmacParameters.class, new MultiTypeKeyHandler(12));

        // str is reused for each family, and every type URL gets its serializer and parser right
        // after that family's class-keyed entries.
        String str = "type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey";
        keyRegistryBuilder.registerSerializerForType(str, new IntValueHolder(5));
        keyRegistryBuilder.registerParserForType(str, new ValueHolder2(4));

        keyRegistryBuilder.registerKeyFactory(new AeadKeyFactory(5), AesGcmParameters.class);
        keyRegistryBuilder.registerKeyManager(new MultiTypeKeyHandler(2), ScanResult.class, cls);
        keyRegistryBuilder.registerSerializer(ScanResult.class, new IntHolder(5));
        keyRegistryBuilder.registerParser(AesGcmParameters.class, new MultiTypeKeyHandler(16));

        str = "type.googleapis.com/google.crypto.tink.AesGcmKey";
        keyRegistryBuilder.registerSerializerForType(str, new IntValueHolder(3));
        keyRegistryBuilder.registerParserForType(str, new ValueHolder2(5));

        keyRegistryBuilder.registerKeyFactory(new AeadKeyFactory(6), AesGcmSivParameters.class);
        keyRegistryBuilder.registerKeyManager(new KeyParserFactory(2), CipherParams.class, cls);
        keyRegistryBuilder.registerSerializer(CipherParams.class, new IntHolder(6));
        keyRegistryBuilder.registerParser(AesGcmSivParameters.class, new MultiTypeKeyHandler(18));

        str = "type.googleapis.com/google.crypto.tink.AesGcmSivKey";
        keyRegistryBuilder.registerSerializerForType(str, new IntValueHolder(6));
        keyRegistryBuilder.registerParserForType(str, new ValueHolder2(6));

        keyRegistryBuilder.registerKeyFactory(new AeadKeyFactory(0), AesEaxParameters.class);
        keyRegistryBuilder.registerKeyManager(new ObjectChecks(29), AesEaxKeyProto.class, cls);
        keyRegistryBuilder.registerSerializer(AesEaxKeyProto.class, new IntHolder(0));
        keyRegistryBuilder.registerParser(AesEaxParameters.class, new MultiTypeKeyHandler(14));

        str = "type.googleapis.com/google.crypto.tink.AesEaxKey";
        keyRegistryBuilder.registerSerializerForType(str, new IntValueHolder(0));
        keyRegistryBuilder.registerParserForType(str, new ValueHolder2(0));

        keyRegistryBuilder.registerKeyFactory(new AeadKeyFactory(2), ChaCha20Poly1305Parameters.class);
        keyRegistryBuilder.registerKeyManager(new MultiTypeKeyHandler(0), ChaCha20Poly1305Key.class, cls);
        keyRegistryBuilder.registerSerializer(ChaCha20Poly1305Key.class, new IntHolder(1));
        keyRegistryBuilder.registerParser(ChaCha20Poly1305Parameters.class, new MultiTypeKeyHandler(20));

        str = "type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key";
        keyRegistryBuilder.registerSerializerForType(str, new IntValueHolder(index));
        keyRegistryBuilder.registerParserForType(str, new ValueHolder2(index));

        keyRegistryBuilder.registerKeyFactory(new AeadKeyFactory(3), XChaCha20Poly1305Parameters.class);
        keyRegistryBuilder.registerKeyManager(new MultiTypeKeyHandler(1), XChaCha20Poly1305Key.class, cls);
        keyRegistryBuilder.registerSerializer(XChaCha20Poly1305Key.class, new IntHolder(2));
        keyRegistryBuilder.registerParser(XChaCha20Poly1305Parameters.class, new MultiTypeKeyHandler(24));

        str = "type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key";
        keyRegistryBuilder.registerSerializerForType(str, new IntValueHolder(2));
        keyRegistryBuilder.registerParserForType(str, new ValueHolder2(2));

        keyRegistryBuilder.registerKeyFactory(new AeadKeyFactory(4), XAesGcmParameters.class);
        keyRegistryBuilder.registerKeyManager(new KeyParserFactory(1), XAesGcmKey.class, cls);
        keyRegistryBuilder.registerSerializer(XAesGcmKey.class, new IntHolder(3));
        keyRegistryBuilder.registerParser(XAesGcmParameters.class, new MultiTypeKeyHandler(22));

        str = "type.googleapis.com/google.crypto.tink.XAesGcmKey";
        keyRegistryBuilder.registerSerializerForType(str, new IntValueHolder(4));
        keyRegistryBuilder.registerParserForType(str, new ValueHolder2(3));

        // The builder is a local, so this call is the only way any of the registrations above
        // become reachable.
        registry = keyRegistryBuilder.build();
    }
}
