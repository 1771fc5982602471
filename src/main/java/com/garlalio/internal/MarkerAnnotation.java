/*
 * Element-free annotation; default CLASS retention keeps it out of runtime reflection.
 */
package com.garlalio.internal;

public @interface MarkerAnnotation {
}
