package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.Provider;

/**
 * Creates a JCE engine (Cipher, Mac, KeyAgreement, …) for an algorithm, from the given provider or,
 * when provider is null, from the default provider lookup.
 */
public interface ProviderEngine {
    Object createCrypto(String algorithm, Provider provider) throws GeneralSecurityException;
}
