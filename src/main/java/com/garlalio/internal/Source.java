package com.garlalio.internal;

/** Parameters of a key: everything about it except the key material. */
public abstract class Source {
    /** True when keys made with these parameters carry an id that goes into their output prefix. */
    public abstract boolean hasIdRequirement();
}
