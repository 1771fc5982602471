/*
 * Adds no members to BaseListener, so it only serves as a distinct listener type.
 */
package com.garlalio.internal;

public interface MarkerInterface3 extends BaseListener {
}
