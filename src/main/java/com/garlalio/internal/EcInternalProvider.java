package com.garlalio.internal;

import java.security.Provider;

/**
 * Name-only JCA Provider; it registers no services.
 */
public final class EcInternalProvider extends Provider {
        public EcInternalProvider() {
            // Registers only a name and version; the info text is null.
            super("SunEC-Internal", 1.0, null);
        }
    }
