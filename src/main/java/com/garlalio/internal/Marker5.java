/*
 * An empty marker interface with no methods.
 */
package com.garlalio.internal;

public interface Marker5 {
}
