package com.garlalio.internal;

/**
 * Empty marker interface; implementing it adds only a type tag.
 */
public interface TypedMarker {}
