/*
 * Empty annotation type with no members, retention or target settings.
 */
package com.garlalio.internal;

public @interface ReservedAnnotation {

}
