/*
 * Turns a Source into an EncryptedAccountStore and may fail with GeneralSecurityException.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;

public interface PrimitiveProvider2 {
    EncryptedAccountStore getPrimitive(Source source) throws GeneralSecurityException;
}
