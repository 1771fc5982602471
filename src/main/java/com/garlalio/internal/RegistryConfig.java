package com.garlalio.internal;

/** The serialization part of a built configuration, as a configuration serves it by class. */
public abstract class RegistryConfig {
}
