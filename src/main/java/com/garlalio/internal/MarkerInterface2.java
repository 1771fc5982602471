/*
 * Empty marker interface; implementers gain only the type.
 */
package com.garlalio.internal;

public interface MarkerInterface2 {
}
