package com.garlalio.internal;

import java.util.HashMap;

/**
 * Built once at class load: one registry for the ECIES-AEAD-HKDF and HPKE key types, and one
 * registry with nothing registered.
 */
public abstract class TinkRegistries {
    public static final EncryptedAccountStore emptyRegistry;
    public static final EncryptedAccountStore keyTemplateRegistry;

    static {
        RegistryBuilder registry = new RegistryBuilder();
        registry.registerWrapper(ByteTransform.class, ByteTransform.class, new KeyFormatFactory(3));
        registry.registerWrapper(EmptyMarker3.class, EmptyMarker3.class, new KeyParamsFactory(4));
        // Each family follows the same pattern: private and public constructors, key handlers, a
        // parameters handler, key parsers for both type URLs, a creator and a parameters parser.
        registry.registerConstructor(new KeyFormatFactory(4), EciesPrivateKey.class, ByteTransform.class);
        registry.registerConstructor(new KeyParamsFactory(5), EciesPublicKey.class, EmptyMarker3.class);
        registry.registerKeyHandler(EciesPrivateKey.class, new IntHolder(7));
        registry.registerKeyHandler(EciesPublicKey.class, new IntHolder(8));
        registry.registerParametersHandler(EciesKeyParameters.class, new ParametersHandler(7));
        // These type URLs must equal the typeUrl carried by serialized keys, or parsing finds no
        // entry.
        registry.registerKeyParser("type.googleapis.com/google.crypto.tink.EciesAeadHkdfPrivateKey", new IntValueHolder(7));
        registry.registerKeyParser("type.googleapis.com/google.crypto.tink.EciesAeadHkdfPublicKey", new IntValueHolder(8));
        registry.registerCreator(new AeadKeyFactory(18), EciesKeyParameters.class);
        // Only the private-key type URL gets a parameters parser, in both families.
        registry.registerParametersParser("type.googleapis.com/google.crypto.tink.EciesAeadHkdfPrivateKey", new ValueHolder2(8));
        registry.registerConstructor(new KeyFormatFactory(5), HpkePrivKey.class, ByteTransform.class);
        registry.registerConstructor(new KeyParamsFactory(6), HpkePubKey.class, EmptyMarker3.class);
        registry.registerKeyHandler(HpkePrivKey.class, new IntHolder(9));
        registry.registerKeyHandler(HpkePubKey.class, new IntHolder(10));
        registry.registerParametersHandler(HpkeParams.class, new ParametersHandler(8));
        registry.registerKeyParser("type.googleapis.com/google.crypto.tink.HpkePrivateKey", new IntValueHolder(9));
        registry.registerKeyParser("type.googleapis.com/google.crypto.tink.HpkePublicKey", new IntValueHolder(10));
        registry.registerCreator(new AeadKeyFactory(19), HpkeParams.class);
        registry.registerParametersParser("type.googleapis.com/google.crypto.tink.HpkePrivateKey", new ValueHolder2(7));
        keyTemplateRegistry = registry.build();
        // Every map is empty, so every lookup in this registry finds nothing.
        emptyRegistry = new EncryptedAccountStore(new HashMap(), new HashMap(), new HashMap(), new RegistryTables(new HashMap(), new HashMap(), new HashMap(), new HashMap()));
    }
}
