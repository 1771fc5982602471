package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One immutable state of the key serialization registry: key parsers and parameters parsers by type
 * URL, key serializers and parameters serializers by the class they serialize.
 */
public final class RegistryState {
    public final Map<String, NamedDescriptor> keyManagers;
    public final Map<String, NamedReference> keyFormats;
    public final Map<Class<?>, TypeHandlerBinding> keySerializers;
    public final Map<Class<?>, PrivateKeyEntry> parametersSerializers;

    public RegistryState(Map<String, NamedDescriptor> keyManagers, Map<String, NamedReference> keyFormats,
            Map<Class<?>, TypeHandlerBinding> keySerializers, Map<Class<?>, PrivateKeyEntry> parametersSerializers) {
        this.keyManagers = Collections.unmodifiableMap(new HashMap<>(keyManagers));
        this.keyFormats = Collections.unmodifiableMap(new HashMap<>(keyFormats));
        this.keySerializers = Collections.unmodifiableMap(new HashMap<>(keySerializers));
        this.parametersSerializers = Collections.unmodifiableMap(new HashMap<>(parametersSerializers));
    }

    public ObjectEquality parseKey(TokenVerifier serialization) throws GeneralSecurityException {
        NamedDescriptor parser = keyManagers.get(serialization.typeUrl);
        if (parser == null) {
            throw new GeneralSecurityException("No Key Parser for requested key type " + serialization.typeUrl + " available");
        }
        return parser.descriptor.createKey(serialization);
    }

    public Source parseParameters(EncryptedAccountStore serialization) throws GeneralSecurityException {
        NamedReference parser = keyFormats.get((String) serialization.secondary);
        if (parser == null) {
            throw new GeneralSecurityException("No Parameters Parser for requested key type " + serialization.secondary + " available");
        }
        return parser.reference.parseParameters(serialization);
    }

    /** Serializes parameters. */
    public EncryptedAccountStore serializeKey(Source parameters) throws GeneralSecurityException {
        PrivateKeyEntry serializer = parametersSerializers.get(parameters.getClass());
        if (serializer == null) {
            throw new GeneralSecurityException("No Parameters Serializer for " + parameters.getClass() + " available");
        }
        return serializer.serializer.getPrimitive(parameters);
    }

    /** Serializes a key. */
    public TokenVerifier keyToKeyData(ObjectEquality key) throws GeneralSecurityException {
        TypeHandlerBinding serializer = keySerializers.get(key.getClass());
        if (serializer == null) {
            throw new GeneralSecurityException("No Key Serializer for " + key.getClass() + " available");
        }
        return serializer.handler.createPrimitive(key);
    }
}
