package com.garlalio.internal;

/** Parameters that a key manager creates keys from. */
public abstract class KeyFormat extends Source {
}
