/*
 * Cache backed by a LinkedHashMap, which keeps entries in insertion order.
 */
package com.garlalio.internal;

import java.util.LinkedHashMap;

public final class LinkedMapCache extends CacheBase {
    public final LinkedHashMap entries = new LinkedHashMap();
}
