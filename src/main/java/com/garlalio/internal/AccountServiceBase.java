/*
 * Combines AccountListener into a named service interface that adds no members of its own.
 */
package com.garlalio.internal;

public interface AccountServiceBase extends AccountListener {
}
