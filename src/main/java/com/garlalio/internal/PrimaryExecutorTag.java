package com.garlalio.internal;

/**
 * Qualifier of the main background executor registered as a component.
 */
public @interface PrimaryExecutorTag {
}
