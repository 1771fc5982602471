/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.garlalio.internal;

public abstract class AbstractPlaceholder {}
