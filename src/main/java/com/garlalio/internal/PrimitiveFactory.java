/*
 * Creates a TokenVerifier from an ObjectEquality input; creation may throw
 * GeneralSecurityException.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;

public interface PrimitiveFactory {

    TokenVerifier createPrimitive(ObjectEquality input) throws GeneralSecurityException;
}
