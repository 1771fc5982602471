/*
 * A declaration container that also exposes a backing primitive Class.
 */
package com.garlalio.internal;

public interface ClassBackedContainer extends DeclarationContainer { Class getPrimitiveClass(); }
