/*
 * Declares a marker interface that adds no members to MarkerParent.
 */
package com.garlalio.internal;

public interface BaseMarker2 extends MarkerParent {}
