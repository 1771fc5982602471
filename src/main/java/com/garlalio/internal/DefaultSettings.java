/*
 * Single shared KeyedRegistry instance with no members of its own, reached through INSTANCE.
 */
package com.garlalio.internal;

public final class DefaultSettings extends KeyedRegistry {
    public static final DefaultSettings INSTANCE = new DefaultSettings();
}
