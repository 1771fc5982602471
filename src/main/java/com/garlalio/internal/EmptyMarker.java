/*
 * Implementation of Marker3 that declares no members of its own.
 */
package com.garlalio.internal;

public final class EmptyMarker implements Marker3 {
}
