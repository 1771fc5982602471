/*
 * Annotation type with no members, so it only marks what it annotates.
 */
package com.garlalio.internal;

public @interface TypeMarker2 {
}
