/*
 * Declares an empty marker interface with no methods.
 */
package com.garlalio.internal;

public interface MarkerType {}
