/*
 * Declares no members; types use it only as a marker.
 */
package com.garlalio.internal;

public interface Marker2
{
}
