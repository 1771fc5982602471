/*
 * Holds one shared instance with a concurrent map of entries, plus a CacheKey constant built from
 * the empty string.
 */
package com.garlalio.internal;

import java.util.concurrent.ConcurrentHashMap;

public final class StringCache {
    public static final CacheKey emptyKey = new CacheKey("");
    public static final StringCache instance = new StringCache();
    public final ConcurrentHashMap entries = new ConcurrentHashMap();
}
