/*
 * create looks up a constructor in the registry's primary map and converts the key with it. The
 * lookup is keyed by the key's class together with the wrapper's inputClass. The kind argument is
 * not kept.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.util.Map;

/** Makes the primitive of one key for a wrapper, from the registry's constructors (kind 7: the registry's wrap). */
public final class WrapperContext {
    public final EncryptedAccountStore registry;
    public final WrapperEntry entry;

    public WrapperContext(int kind, EncryptedAccountStore registry, WrapperEntry entry) {
        this.registry = registry;
        this.entry = entry;
    }

    public Object create(ObjectEquality key) throws GeneralSecurityException {
        PrimitiveKey lookupKey = new PrimitiveKey(key.getClass(), entry.inputClass);
        KeyManagerWrapper constructor = (KeyManagerWrapper) ((Map) registry.primary).get(lookupKey);
        // A key class with no registered constructor for this input class fails here rather than
        // returning null.
        if (constructor == null) {
            throw new GeneralSecurityException("No PrimitiveConstructor for " + lookupKey + " available");
        }
        return constructor.converter.toPrimitive(key);
    }
}
