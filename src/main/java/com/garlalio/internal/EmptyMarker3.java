/*
 * Marker interface with no methods to implement.
 */
package com.garlalio.internal;

public interface EmptyMarker3 {}
