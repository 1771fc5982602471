/*
 * Marker interface with no methods; implementing it only tags a type.
 */
package com.garlalio.internal;

public interface ListenerMarker {
}
