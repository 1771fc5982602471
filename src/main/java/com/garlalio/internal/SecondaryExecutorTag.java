package com.garlalio.internal;

/**
 * Qualifier of the secondary (lightweight) executor registered as a component.
 */
public @interface SecondaryExecutorTag {
}
