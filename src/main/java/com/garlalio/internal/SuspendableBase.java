/*
 * Empty abstract base type declaring no fields or methods.
 */
package com.garlalio.internal;

public abstract class SuspendableBase {}
