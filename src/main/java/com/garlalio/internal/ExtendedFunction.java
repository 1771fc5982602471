/*
 * Subinterface of BaseListener that declares no methods of its own.
 */
package com.garlalio.internal;

public interface ExtendedFunction extends BaseListener {}
