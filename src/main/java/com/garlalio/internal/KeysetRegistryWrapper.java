/*
 * Routes key parsing and serialization through the registry held by the KeysetRegistry singleton,
 * reading its current value with keyRegistry.get() on every call. parseKey and keyDataToKey first
 * check whether that registry knows the type URL or format. If it does not, they wrap the input in
 * LegacyKeyData or FallbackKeyFormat instead of failing. serializeKey and keyToKeyData delegate
 * without any check.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;

public final class KeysetRegistryWrapper implements KeyConverter2 {
    @Override
    public final ObjectEquality parseKey(TokenVerifier value) throws GeneralSecurityException {
        ObjectChecks privateKeyProto = ObjectChecks.typeNine;
        KeysetRegistry instance = KeysetRegistry.INSTANCE;
        if (!instance.keyRegistry.get()
                .keyManagers.containsKey(value.typeUrl)) {
            return new LegacyKeyData(value, privateKeyProto);
        }
        return instance.keyRegistry.get().parseKey(value);
    }

    @Override
    public final EncryptedAccountStore serializeKey(Source x) throws GeneralSecurityException {
        return KeysetRegistry.INSTANCE.keyRegistry.get().serializeKey(x);
    }

    @Override
    public final TokenVerifier keyToKeyData(ObjectEquality x) throws GeneralSecurityException {
        return KeysetRegistry.INSTANCE.keyRegistry.get().keyToKeyData(x);
    }

    @Override
    public final Source keyDataToKey(EncryptedAccountStore x) throws GeneralSecurityException {
        KeysetRegistry instance = KeysetRegistry.INSTANCE;
        // secondary is cast to String to serve as the format key, so a non-String value throws
        // ClassCastException before the lookup.
        if (!instance.keyRegistry.get().keyFormats.containsKey((String) x.secondary)) {
            return new FallbackKeyFormat(x);
        }
        return instance.keyDataToSource(x);
    }
}
