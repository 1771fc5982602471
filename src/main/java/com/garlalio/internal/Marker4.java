/*
 * Declares an empty marker interface that has no methods at all.
 */
package com.garlalio.internal;

public interface Marker4 {

}
