package com.garlalio.internal;

import java.util.Set;

/** What a component factory reads its dependencies from. */
public interface ComponentContainer {
    /** The instance provided for the type, or null when none is. */
    Object get(TypeKey type);

    /** Every instance provided for the set type; empty when none is. */
    Set getAll(TypeKey type);
}
