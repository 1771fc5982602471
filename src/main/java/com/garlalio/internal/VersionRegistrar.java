package com.garlalio.internal;

import java.util.HashSet;

/**
 * The process-wide set of library versions (RegistryEntry) registered outside the component
 * container; the user-agent string lists them after the container's own. Readers lock on entries.
 */
public final class VersionRegistrar {
    // Created on first use by the user-agent factory.
    public static VersionRegistrar instance;
    public final HashSet entries = new HashSet();
}
