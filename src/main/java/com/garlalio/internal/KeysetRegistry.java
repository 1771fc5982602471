/*
 * Keeps the serialization registry as one RegistryState in an AtomicReference. Each register
 * method, under the instance lock, copies one of the four maps, adds its entry through put, and
 * publishes a new state carrying the other three maps unchanged. Readers such as keyDataToSource
 * call get() once, so they work on one consistent state without locking.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The global key serialization registry. Readers take the current {@link RegistryState} without a
 * lock; each registration publishes a new state. Registering a second, different entry for the
 * same class or type URL is refused.
 */
public final class KeysetRegistry {
    public static final KeysetRegistry INSTANCE = new KeysetRegistry();
    public final AtomicReference<RegistryState> keyRegistry =
            new AtomicReference<>(new RegistryState(new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>()));

    public synchronized void registerParametersSerializer(PrivateKeyEntry serializer) throws GeneralSecurityException {
        // The lock keeps two registrations from reading the same state and then each dropping the
        // other's entry when they set.
        RegistryState s = keyRegistry.get();
        Map<Class<?>, PrivateKeyEntry> map = new HashMap<>(s.parametersSerializers);
        put(map, serializer.type, serializer);
        keyRegistry.set(new RegistryState(s.keyManagers, s.keyFormats, s.keySerializers, map));
    }

    public synchronized void registerParametersParser(NamedReference parser) throws GeneralSecurityException {
        RegistryState s = keyRegistry.get();
        Map<String, NamedReference> map = new HashMap<>(s.keyFormats);
        // Parameters parsers are keyed by name and stored in the state's keyFormats map.
        put(map, parser.name, parser);
        keyRegistry.set(new RegistryState(s.keyManagers, map, s.keySerializers, s.parametersSerializers));
    }

    public synchronized void registerKeySerializer(TypeHandlerBinding serializer) throws GeneralSecurityException {
        RegistryState s = keyRegistry.get();
        Map<Class<?>, TypeHandlerBinding> map = new HashMap<>(s.keySerializers);
        put(map, serializer.type, serializer);
        keyRegistry.set(new RegistryState(s.keyManagers, s.keyFormats, map, s.parametersSerializers));
    }

    public synchronized void registerKeyParser(NamedDescriptor parser) throws GeneralSecurityException {
        RegistryState s = keyRegistry.get();
        Map<String, NamedDescriptor> map = new HashMap<>(s.keyManagers);
        // Key parsers are keyed by name and stored in the state's keyManagers map.
        put(map, parser.name, parser);
        keyRegistry.set(new RegistryState(map, s.keyFormats, s.keySerializers, s.parametersSerializers));
    }

    public Source keyDataToSource(EncryptedAccountStore serialization) throws GeneralSecurityException {
        return keyRegistry.get().parseParameters(serialization);
    }

    /** The same entry may be registered again; a different one for the same key is refused. */
    private static <K, V> void put(Map<K, V> map, K key, V entry) throws GeneralSecurityException {
        V existing = map.get(key);
        // Entries are compared by identity, so only the very same object may be registered again.
        // Because the map is a copy, a refused entry leaves the published state untouched.
        if (existing != null && existing != entry) {
            throw new GeneralSecurityException("Attempt to register non-equal serializer or parser for " + key);
        }
        map.put(key, entry);
    }
}
