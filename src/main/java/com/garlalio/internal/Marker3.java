/*
 * Declares an empty marker interface with no members.
 */
package com.garlalio.internal;

public interface Marker3 {}
