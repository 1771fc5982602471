/*
 * Marker interface that declares no methods and adds no contract.
 */
package com.garlalio.internal;

public interface BaseListener {}
