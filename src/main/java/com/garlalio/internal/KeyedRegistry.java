/*
 * Abstract base giving subclasses an insertion-ordered map of entries.
 */
package com.garlalio.internal;

import java.util.LinkedHashMap;

public abstract class KeyedRegistry {
    public final LinkedHashMap entries = new LinkedHashMap<>();
}
