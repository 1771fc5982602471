package com.garlalio.internal;

/**
 * Marker type — empty interface.
 * Declares no members, so implementing it adds no obligations.
 */
public interface Marker {
}
