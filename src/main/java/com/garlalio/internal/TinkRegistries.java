/*
 * Builds, once at class load, a registry that wires two hybrid-encryption key families, ECIES and
 * HPKE, to primitives, key managers, serializers, parsers and key factories. It also creates a
 * registry with no entries. Both are static constants shared by every caller.
 */
package com.garlalio.internal;

import java.util.HashMap;

public abstract class TinkRegistries {
    public static final EncryptedAccountStore emptyRegistry;
    public static final EncryptedAccountStore keyTemplateRegistry;

    static {
        KeyRegistryBuilder registry = new KeyRegistryBuilder();
        // Both primitive types are registered first. Later, the private key classes are bound to
        // ByteTransform and the public key classes to EmptyMarker3, matching these two
        // registrations.
        registry.registerPrimitive(ByteTransform.class, ByteTransform.class, KeyTypeTag.THIRD_KEY_TYPE);
        registry.registerPrimitive(EmptyMarker3.class, EmptyMarker3.class, KeyTypeTag.FOURTH_KEY_TYPE);
        registry.registerKeyManager(new KeyParamsFactory(8), EciesPrivateKey.class, ByteTransform.class);
        registry.registerKeyManager(new KeyParamsFactory(5), EciesPublicKey.class, EmptyMarker3.class);
        registry.registerSerializer(EciesPrivateKey.class, new IntHolder(7));
        registry.registerSerializer(EciesPublicKey.class, new IntHolder(8));
        registry.registerParser(EciesKeyParameters.class, new EciesParametersSerializer());
        // Each key family is registered for serialization twice: once by key class and once by its
        // Tink type URL string. The type-URL parser for each family's private key is added after
        // that family's key factory.
        registry.registerSerializerForType("type.googleapis.com/google.crypto.tink.EciesAeadHkdfPrivateKey", new IntValueHolder(7));
        registry.registerSerializerForType("type.googleapis.com/google.crypto.tink.EciesAeadHkdfPublicKey", new IntValueHolder(8));
        registry.registerKeyFactory(new AeadKeyFactory(18), EciesKeyParameters.class);
        registry.registerParserForType("type.googleapis.com/google.crypto.tink.EciesAeadHkdfPrivateKey", new ValueHolder2(8));
        registry.registerKeyManager(new KeyParamsFactory(9), HpkePrivKey.class, ByteTransform.class);
        registry.registerKeyManager(new KeyParamsFactory(6), HpkePubKey.class, EmptyMarker3.class);
        registry.registerSerializer(HpkePrivKey.class, new IntHolder(9));
        registry.registerSerializer(HpkePubKey.class, new IntHolder(10));
        registry.registerParser(HpkeParams.class, new HpkeSerializerFn(0));
        registry.registerSerializerForType("type.googleapis.com/google.crypto.tink.HpkePrivateKey", new IntValueHolder(9));
        registry.registerSerializerForType("type.googleapis.com/google.crypto.tink.HpkePublicKey", new IntValueHolder(10));
        registry.registerKeyFactory(new AeadKeyFactory(19), HpkeParams.class);
        registry.registerParserForType("type.googleapis.com/google.crypto.tink.HpkePrivateKey", new ValueHolder2(7));
        // build() is called only after every registration. The empty registry is made directly
        // from empty maps, without the builder.
        keyTemplateRegistry = registry.build();
        emptyRegistry = new EncryptedAccountStore(new HashMap(), new HashMap(), new HashMap(), new DefaultRegistryConfig(new HashMap(), new HashMap(), new HashMap(), new HashMap()));
    }
}
