/*
 * Final class with no fields or methods.
 */
package com.garlalio.internal;

public final class PlaceholderMarker {
}
