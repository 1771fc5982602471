package com.garlalio.internal;

public final class NamedDescriptor {
    public final EntryDescriptor descriptor;
    public final String name;

    public NamedDescriptor(String name, EntryDescriptor descriptor) {
        this.descriptor = descriptor;
        this.name = name;
    }
}
