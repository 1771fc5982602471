package com.garlalio.internal;

import java.security.GeneralSecurityException;

/** Parses the parameters of a key type from their serialized form. */
public interface ResourceRef {
    Source parseParameters(EncryptedAccountStore serialized) throws GeneralSecurityException;
}
