/*
 * Holds one descriptor per type URL in a concurrent map, together with a creation flag. register
 * is synchronized so its check-then-put is atomic, while getDescriptor reads without locking.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.util.concurrent.ConcurrentHashMap;

/** Registered key types by type URL, and whether new keys of each type may be created. */
public final class KeyTypeRegistry {
    public static final KeyTypeRegistry INSTANCE = new KeyTypeRegistry();
    private final ConcurrentHashMap<String, KeyTypeDescriptor> descriptors = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Boolean> creationAllowed = new ConcurrentHashMap<>();

    /** A type URL stays with the primitive class it was first registered with. */
    public synchronized void register(KeyTypeDescriptor descriptor, boolean newKeyAllowed) throws GeneralSecurityException {
        KeyTypeDescriptor existing = descriptors.get(descriptor.typeUrl);
        // Primitive classes are compared by identity, so re-registering with the same class
        // passes. putIfAbsent then keeps the first descriptor, and a later keyMaterialType is
        // ignored.
        if (existing != null && existing.primitiveClass != descriptor.primitiveClass) {
            throw new GeneralSecurityException("typeUrl (" + descriptor.typeUrl + ") is already registered with "
                    + existing.primitiveClass.getName() + ", cannot be re-registered with " + descriptor.primitiveClass.getName());
        }
        descriptors.putIfAbsent(descriptor.typeUrl, descriptor);
        // Unlike the descriptor, the creation flag is overwritten on every call, so the latest
        // registration decides it.
        creationAllowed.put(descriptor.typeUrl, newKeyAllowed);
    }

    public KeyTypeDescriptor getDescriptor(String typeUrl) throws GeneralSecurityException {
        KeyTypeDescriptor descriptor = descriptors.get(typeUrl);
        if (descriptor == null) {
            throw new GeneralSecurityException("No key manager found for key type " + typeUrl + ", see https://developers.google.com/tink/faq/registration_errors");
        }
        return descriptor;
    }
}
