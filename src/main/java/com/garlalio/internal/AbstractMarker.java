/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.garlalio.internal;

public abstract class AbstractMarker {}
