/*
 * AccountListener subtype that adds no methods of its own.
 */
package com.garlalio.internal;

public interface DuoAccountListener extends AccountListener {
}
