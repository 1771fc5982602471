package com.garlalio.internal;

import java.security.Provider;

import org.conscrypt.Conscrypt;

/** The Conscrypt provider, made once; null where its native library does not load. */
public abstract class SecurityProviders {
    private static Provider conscrypt;
    private static boolean probed;

    public static synchronized Provider conscrypt() {
        if (!probed) {
            probed = true;
            try {
                conscrypt = Conscrypt.isAvailable() ? Conscrypt.newProvider() : null;
            } catch (Throwable t) {
                conscrypt = null;
            }
        }
        return conscrypt;
    }
}
