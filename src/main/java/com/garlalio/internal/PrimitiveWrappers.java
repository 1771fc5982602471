/*
 * Process-wide map from parameters class to key deriver, guarded by the instance lock through the
 * synchronized register.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

/** Key derivers by the parameters class they derive keys for; one deriver per class. */
public final class PrimitiveWrappers {
    public static final PrimitiveWrappers INSTANCE = new PrimitiveWrappers();
    private final Map<Class<?>, EmptyHolder> derivers = new HashMap<>();

    /**
     * Registering the same deriver object again is accepted; a different object for a class
     * already registered throws GeneralSecurityException and leaves the map unchanged.
     */
    public synchronized void register(EmptyHolder deriver, Class<?> parametersClass) throws GeneralSecurityException {
        EmptyHolder existing = derivers.get(parametersClass);
        if (existing != null && existing != deriver) {
            throw new GeneralSecurityException("Different key deriver for parameters class " + parametersClass + " already inserted");
        }
        derivers.put(parametersClass, deriver);
    }
}
