/*
 * A marker interface with no members; implementing it adds no behavior.
 */
package com.garlalio.internal;

public interface FirstType {}
