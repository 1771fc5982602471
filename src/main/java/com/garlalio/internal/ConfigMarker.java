/*
 * Empty marker interface; implementing it adds no methods or state.
 */
package com.garlalio.internal;

public interface ConfigMarker {
}
