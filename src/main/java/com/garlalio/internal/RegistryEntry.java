package com.garlalio.internal;

/**
 * A library name and version, registered as a component so the user-agent string can list it.
 */
public final class RegistryEntry {
    public final String name;
    public final String version;

    public RegistryEntry(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
