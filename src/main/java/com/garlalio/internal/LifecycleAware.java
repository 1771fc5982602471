package com.garlalio.internal;

/** Marks an owner whose parts follow its lifecycle; it declares no members. */
public interface LifecycleAware {
}
