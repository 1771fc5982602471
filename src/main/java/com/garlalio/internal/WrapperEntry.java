package com.garlalio.internal;

import java.security.GeneralSecurityException;

/** A registered primitive wrapper: combines the primitives of a keyset's keys (of inputClass) into one. */
public final class WrapperEntry {
    /** Builds the combined primitive of keyset, making each key's primitive through primitives. */
    public interface Wrapper {
        Object wrap(Dispatcher keyset, WrapperContext primitives) throws GeneralSecurityException;
    }

    public final Wrapper wrapper;
    public final Class inputClass;

    public WrapperEntry(Wrapper wrapper, Class inputClass) {
        this.wrapper = wrapper;
        this.inputClass = inputClass;
    }
}
