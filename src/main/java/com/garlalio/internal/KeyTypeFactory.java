/*
 * Builds an ObjectEquality key from a TokenVerifier and may fail with GeneralSecurityException.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;

public interface KeyTypeFactory {
    ObjectEquality createKey(TokenVerifier tokenVerifier) throws GeneralSecurityException;
}
