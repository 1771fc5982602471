/*
 * An interface with no members, usable only as a type tag.
 */
package com.garlalio.internal;

public interface EmptyMarker4 {
}
