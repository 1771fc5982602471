package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.util.HashMap;

/**
 * Collects one configuration: key creators by parameters class, primitive constructors and
 * wrappers, serializers by class and parsers by type URL. A second, different entry under the same
 * name is refused; build() freezes the lot.
 */
public final class KeyRegistryBuilder {
    private final HashMap creators = new HashMap();
    private final RecaptchaHandler primitives = new RecaptchaHandler();
    private final HashMap keySerializers = new HashMap();
    private final HashMap parametersSerializers = new HashMap();
    private final HashMap keyParsers = new HashMap();
    private final HashMap parametersParsers = new HashMap();

    private static void put(HashMap map, Object name, Object entry) {
        Object existing = map.putIfAbsent(name, entry);
        if (existing != null && !existing.equals(entry)) {
            throw new IllegalStateException("Attempt to register a different entry for " + name);
        }
    }

    /** The wrapper that makes one primitive of outputClass from a set of inputClass primitives. */
    public void registerPrimitive(Class inputClass, Class outputClass, KeyTypeTag wrapper) {
        put((HashMap) primitives.second, inputClass, wrapper);
    }

    public void registerKeyFactory(AeadKeyFactory creator, Class parametersClass) {
        put(creators, parametersClass, creator);
    }

    public void registerKeyManager(KeyConverter constructor, Class keyClass, Class primitiveClass) {
        try {
            primitives.registerPrimitive(new KeyManagerWrapper(constructor, keyClass, primitiveClass));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void registerSerializer(Class keyClass, IntHolder serializer) {
        put(keySerializers, keyClass, serializer);
    }

    public void registerParser(Class parametersClass, PrimitiveProvider2 serializer) {
        put(parametersSerializers, parametersClass, serializer);
    }

    public void registerSerializerForType(String typeUrl, IntValueHolder parser) {
        put(keyParsers, typeUrl, parser);
    }

    public void registerParserForType(String typeUrl, ValueHolder2 parser) {
        put(parametersParsers, typeUrl, parser);
    }

    public EncryptedAccountStore build() {
        return new EncryptedAccountStore(creators, (HashMap) primitives.first, (HashMap) primitives.second,
                new DefaultRegistryConfig(keySerializers, parametersSerializers, keyParsers, parametersParsers));
    }
}
