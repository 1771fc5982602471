/*
 * Declares two pairs of two-way conversions, between TokenVerifier and ObjectEquality and between
 * Source and EncryptedAccountStore; each may throw GeneralSecurityException.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;

public interface KeyConverter2 {
    ObjectEquality parseKey(TokenVerifier tokenVerifier) throws GeneralSecurityException;

    EncryptedAccountStore serializeKey(Source key) throws GeneralSecurityException;

    TokenVerifier keyToKeyData(ObjectEquality key) throws GeneralSecurityException;

    Source keyDataToKey(EncryptedAccountStore encryptedAccountStore) throws GeneralSecurityException;
}
