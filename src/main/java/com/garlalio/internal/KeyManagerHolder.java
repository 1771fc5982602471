/*
 * Maps each parameters class to one AeadKeyFactory. register refuses a second, different creator
 * for a class but accepts the same one again. createKey picks the creator by the exact runtime
 * class of the parameters, not by a supertype. Any FallbackKeyFormat goes to the shared factory of
 * kind 21 instead, and createKey throws when no creator is found.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

/**
 * Key creators by the parameters class they create keys for. Parameters kept in serialized form
 * (a key type without typed parameters) go to the creator of registered legacy key managers.
 */
public final class KeyManagerHolder {
    public static final KeyManagerHolder instance = new KeyManagerHolder();
    private static final AeadKeyFactory LEGACY_CREATOR = new AeadKeyFactory(21);
    private final Map<Class<?>, AeadKeyFactory> creators = new HashMap<>();

    public synchronized void register(AeadKeyFactory creator, Class<?> parametersClass) throws GeneralSecurityException {
        AeadKeyFactory existing = creators.get(parametersClass);
        // Registering the same instance again just puts it back, so repeated set-up does not fail.
        if (existing != null && existing != creator) {
            throw new GeneralSecurityException("Different key creator for parameters class " + parametersClass + " already inserted");
        }
        creators.put(parametersClass, creator);
    }

    public ObjectEquality createKey(Source parameters, Integer idRequirement) throws GeneralSecurityException {
        AeadKeyFactory creator;
        if (parameters instanceof FallbackKeyFormat) {
            creator = LEGACY_CREATOR;
        } else {
            // Only the lookup is locked; the creator runs outside the lock, so key generation does
            // not hold it.
            synchronized (this) {
                creator = creators.get(parameters.getClass());
            }
        }
        if (creator == null) {
            throw new GeneralSecurityException("Cannot create a new key for parameters " + parameters
                    + ": no key creator for this class was registered.");
        }
        return creator.createKey(parameters, idRequirement);
    }
}
