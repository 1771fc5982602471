/*
 * Looks up primitive objects, either for a key and a requested class or by the class alone.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;

public interface KeyFormatRegistry {
    Object getPrimitive(Dispatcher key, Class primitiveClass) throws GeneralSecurityException;

    Object getPrimitiveForClass(Class primitiveClass);
}
