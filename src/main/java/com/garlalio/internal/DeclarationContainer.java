/*
 * Marker interface with no members.
 */
package com.garlalio.internal;

public interface DeclarationContainer {}
