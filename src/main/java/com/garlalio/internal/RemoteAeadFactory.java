package com.garlalio.internal;

import java.security.GeneralSecurityException;

/** Remote (KMS) AEADs by key URI. The app registers no KMS client, so every lookup is refused. */
public final class RemoteAeadFactory {
    private RemoteAeadFactory() {
    }

    /** A key URI names its KMS by a scheme: {@code <kms>://<key path>}. */
    public static void validate(String keyUri) throws GeneralSecurityException {
        if (keyUri == null || keyUri.indexOf("://") <= 0) {
            throw new GeneralSecurityException("Invalid KMS key URI: " + keyUri);
        }
    }

    public static AeadPrimitive2 create(String keyUri) throws GeneralSecurityException {
        throw new GeneralSecurityException("No KMS client does support: " + keyUri);
    }
}
