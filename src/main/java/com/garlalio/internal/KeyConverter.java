/*
 * Converts a key object into its primitive form and may throw a security exception.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;

public interface KeyConverter {
    Object toPrimitive(ObjectEquality key) throws GeneralSecurityException;
}
